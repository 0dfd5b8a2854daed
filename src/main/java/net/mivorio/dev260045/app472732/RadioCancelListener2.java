/*
 * Handles cancel of a dialog by clearing showingTrackInfo on Radio103544, so the info no longer
 * counts as shown.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio103544 radio;

    RadioCancelListener2(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
