/*
 * Clears Radio103621's showingTrackInfo flag when the dialog is cancelled, the counterpart of
 * ResetOnClickListener for button clicks.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class ResetOnCancelListener
implements DialogInterface.OnCancelListener
{

    ResetOnCancelListener(Radio103621 radio103621)
    {
        radio = radio103621;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103621 radio;
}
