/*
 * Handles cancel of a dialog by clearing showingTrackInfo on Radio103540, so the info no longer
 * counts as shown.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {
    final Radio103540 radio;

    RadioCancelListener(Radio103540 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
