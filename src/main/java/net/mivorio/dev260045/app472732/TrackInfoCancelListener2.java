package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling Radio103601's track info dialog, for example with the back key, clears
 * showingTrackInfo just as the OK button does.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    final Radio103601 radio;

    TrackInfoCancelListener2(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
