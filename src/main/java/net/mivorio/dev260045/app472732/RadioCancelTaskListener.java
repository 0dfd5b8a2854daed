/*
 * On dialog cancel, calls cancel(true) on the pending trackInfoLoader of Radio103540, resets its
 * track info, hides the refresh progress and removes dialog 3. With no loader, nothing happens.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio103540 radio;

    RadioCancelTaskListener(Radio103540 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            Radio103540.resetTrackInfo(this.radio);
            this.radio.hideRefreshProgress();
            this.radio.removeDialog(3);
        }
    }
}
