/*
 * Closes dialog 3 on Radio103544 and shows a long toast, duration 1 being Toast.LENGTH_LONG,
 * saying track info is unavailable.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class RadioInfoErrorToast2 implements Runnable {
    final Radio103544 radio;

    RadioInfoErrorToast2(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
