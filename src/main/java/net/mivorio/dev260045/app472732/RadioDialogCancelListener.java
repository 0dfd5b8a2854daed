/*
 * Cancelling the dialog this listener is attached to clears showingTrackInfo on Radio103536,
 * undoing the true set before dialog 2 opens.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio103536 radio;

    RadioDialogCancelListener(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
