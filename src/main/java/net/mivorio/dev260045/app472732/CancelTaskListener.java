package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class CancelTaskListener
implements DialogInterface.OnCancelListener
{

    CancelTaskListener(Radio103621 radio103621)
    {
        radio = radio103621;
    }

    /**
     * Interrupts the running track-info task and removes dialog 3. With no task, cancelling does
     * nothing.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio103621.access$5100(radio);
            Radio103621.access$4300(radio);
            radio.removeDialog(3);
        }
    }

    final Radio103621 radio;
}
