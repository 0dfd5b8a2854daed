/*
 * When the attached dialog is cancelled, calls cancel(true) on the running infoTask, clears it and
 * pendingTrackItem, and removes dialog 3. With no task, nothing happens, not even the dialog
 * removal.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103634

final class TaskCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    TaskCancelListener3(Radio103634 radio103634)
    {
        radio = radio103634;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio103634 radio;
}
