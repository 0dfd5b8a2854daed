package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * The OK button of Radio103601's track info dialog: the dialog is no longer showing.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {

    final Radio103601 radio;

    TrackInfoOkListener2(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
