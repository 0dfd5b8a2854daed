/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio103548 radio;

    TrackInfoErrorRunnable(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        int msg = R.string.unable_to_get_track_info;
        Toast.makeText(radio, msg, 1).show();
    }
}
