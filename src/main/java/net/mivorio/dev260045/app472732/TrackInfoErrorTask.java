/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. It leaves the
 * track-info fields and flags untouched.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Radio103605 radio;

    TrackInfoErrorTask(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
