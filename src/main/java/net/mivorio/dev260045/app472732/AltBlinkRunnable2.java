package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Called by a handler to toggle the visibility
 * of the time view so that it blinks.
 */
final class AltBlinkRunnable2 implements Runnable {

    final Radio103634 radio;

    AltBlinkRunnable2(Radio103634 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            // Each run flips timeHidden, so repeated runs alternate between visible and
            // invisible. Nothing changes while currentTimeView is null.
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }

}
