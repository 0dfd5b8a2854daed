package net.mivorio.dev260045.app472732;

import android.view.View;

final class Radio103552BlinkRunnable implements Runnable {
    final Radio103552 radio;

    Radio103552BlinkRunnable(Radio103552 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips timeHidden, so successive runs alternate VISIBLE and INVISIBLE.
        // INVISIBLE keeps the view's layout space.
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.timeHidden = !radio.timeHidden;
        }
    }
}
