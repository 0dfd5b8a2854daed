/*
 * Clears Radio103625's showingTrackInfo flag when the dialog is cancelled, the counterpart of
 * ResetOnClickListenerAlt for button clicks.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class ResetOnCancelListenerAlt
implements DialogInterface.OnCancelListener
{

    ResetOnCancelListenerAlt(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103625 radio;
}
