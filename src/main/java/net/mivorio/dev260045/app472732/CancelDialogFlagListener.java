/*
 * Clears the screen's showingTrackInfo flag when its dialog is cancelled, so track info is no
 * longer marked as shown.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class CancelDialogFlagListener implements DialogInterface.OnCancelListener {

    final Radio103605 radio;

    CancelDialogFlagListener(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
