/*
 * A single instance can be registered as both the button listener and the cancel listener. Both
 * paths write the same flag and ignore the dialog and button arguments.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its OK button or by cancelling it, clears showingTrackInfo.
 */
final class Radio103645TrackInfoCloseListener
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    final Radio103645 radio;

    Radio103645TrackInfoCloseListener(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
