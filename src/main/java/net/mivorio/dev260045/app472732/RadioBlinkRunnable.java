package net.mivorio.dev260045.app472732;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio103544 radio;

    RadioBlinkRunnable(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Each run flips visibility between VISIBLE and INVISIBLE, which keeps the layout
        // space. This runnable does not repost itself.
        if (this.radio.timeView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
