/*
 * Clears radio.showingTrackInfo when any button of its dialog is clicked; which is ignored, so
 * every button acts alike.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// ---- Dialog dismiss listener ----
final class DismissClickListener implements DialogInterface.OnClickListener {
    final Radio103548 radio;

    DismissClickListener(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
