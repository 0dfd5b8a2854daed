/*
 * On dialog cancel, calls cancel(true) on the pending loadTask of Radio103544, resets its track
 * info, hides the refresh progress and removes dialog 3. A null loadTask leaves everything
 * untouched.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioCancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Radio103544 radio;

    RadioCancelTaskListener2(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            Radio103544.resetTrackInfo(this.radio);
            this.radio.hideRefreshProgress();
            this.radio.removeDialog(3);
        }
    }
}
