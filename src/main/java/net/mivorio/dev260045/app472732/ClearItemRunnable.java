/*
 * Does the same job as ClearInfoRunnable, but for Radio103601: it changes no field of the screen
 * and only drops the dialog and shows a toast.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Runs when Radio103601's "getting track info" dialog has no track to look up: it drops the dialog
 * and shows a long toast.
 */
final class ClearItemRunnable implements Runnable {

    final Radio103601 radio;

    ClearItemRunnable(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
