/*
 * Cancelling the attached dialog stops a running trackInfoTask with cancel(true), then nulls the
 * task and pendingTrackItem and removes dialog 3. With trackInfoTask already null, the call does
 * nothing at all.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638

final class TaskCancelListenerV2
    implements android.content.DialogInterface.OnCancelListener
{

    TaskCancelListenerV2(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio103638 radio;
}
