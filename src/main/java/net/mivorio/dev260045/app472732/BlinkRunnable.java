package net.mivorio.dev260045.app472732;

import android.view.View;

// ---- Blink current time view ----
final class BlinkRunnable implements Runnable {
    final Radio103548 radio;

    BlinkRunnable(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips the flag, so successive runs alternate VISIBLE and INVISIBLE.
        // INVISIBLE keeps the view's layout space.
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
