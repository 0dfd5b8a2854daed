/*
 * When the dialog is cancelled and a track-info task exists, cancels it with cancel(true), clears
 * the task and the pending item so no request appears in flight, then removes dialog 3.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class CancelTaskListener
implements DialogInterface.OnCancelListener
{

    CancelTaskListener(Radio103621 radio103621)
    {
        radio = radio103621;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio103621 radio;
}
