/*
 * When the dialog is cancelled and an info task exists, cancels it with cancel(true), clears the
 * task and the pending item through Radio103625's helpers, then removes dialog 3.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class CancelTaskListenerAlt
implements DialogInterface.OnCancelListener
{

    CancelTaskListenerAlt(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            Radio103625.clearInfoTask(radio);
            Radio103625.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }

    final Radio103625 radio;
}
