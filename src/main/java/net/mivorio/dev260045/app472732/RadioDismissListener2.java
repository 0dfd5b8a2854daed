/*
 * Dialog button handler that clears showingTrackInfo on Radio103544 whichever button was pressed,
 * since which is ignored.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioDismissListener2 implements DialogInterface.OnClickListener {
    final Radio103544 radio;

    RadioDismissListener2(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
