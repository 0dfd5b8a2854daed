package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Called by a handler to toggle the visibility
 * of the time view so that it blinks.
 */
final class BlinkRunnable5 implements Runnable {

    final Radio103630 radio;

    BlinkRunnable5(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            // Each run flips timeHidden, so repeated runs alternate between visible and invisible.
            // Nothing changes while timeView is null.
            if (radio.timeHidden) {
                radio.timeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }

}
