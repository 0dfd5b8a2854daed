/*
 * Clears the screen's showingTrackInfo flag on any button press in its dialog, whatever button was
 * pressed.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class ClickDialogFlagListener implements DialogInterface.OnClickListener {

    final Radio103605 radio;

    ClickDialogFlagListener(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
