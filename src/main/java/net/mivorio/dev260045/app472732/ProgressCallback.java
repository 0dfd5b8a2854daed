/*
 * One step of Radio103601's paused-time blink. The activity owns both the view and the phase flag,
 * and each run on the main thread reads the flag and then flips it.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Flips Radio103601's time view between visible and invisible on each run, with timeHidden as
 * the blink phase; ProgressTimer repeats it while the player is paused.
 */
final class ProgressCallback implements Runnable {

    final Radio103601 radio;

    ProgressCallback(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Nothing happens while the view is null, and the phase keeps its value.
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.timeHidden ? View.VISIBLE : View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
