package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Called when an error occurs while loading track info.
 */
final class UnableToGetInfoRunnable implements Runnable {

    final Radio103630 radio;

    UnableToGetInfoRunnable(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        // Dismiss the loading dialog
        radio.removeDialog(3);
        // Only the loading dialog is removed. The info task and info state are left as they are.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }


}
