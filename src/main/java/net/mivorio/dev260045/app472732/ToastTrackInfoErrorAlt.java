package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Runnable that informs the user when track information cannot be retrieved.
 * 
 * Methods:
 *   run - removes the loading dialog and shows an error toast
 */
final class ToastTrackInfoErrorAlt implements Runnable {
    final Radio103532 radio;
    
    ToastTrackInfoErrorAlt(Radio103532 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        // Dialog 3 is removed before the toast. The toast uses the activity as its context and
        // stays up for LENGTH_LONG.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
