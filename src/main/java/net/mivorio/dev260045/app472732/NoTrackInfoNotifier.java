/*
 * Same two steps as NoAudioItemRunnable, bound to a Radio103645 instead: remove dialog 3, then
 * show a long toast with unable_to_get_track_info.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Posted when Radio103645's loading dialog has no track to look up: the dialog closes and a toast
 * says the track info could not be got.
 */
final class NoTrackInfoNotifier implements Runnable {

    final Radio103645 radio;

    NoTrackInfoNotifier(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
