/*
 * Blink step for Radio103528's paused time display; it shares the view and the timeHidden phase
 * with the activity instead of keeping any state of its own.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Toggles the visibility of Radio103528's current-time view on each run; ProgressTimer repeats it
 * while the player is paused, so the time blinks.
 * 
 * Methods:
 *   run - shows or hides the time view and flips the toggle flag.
 */
final class ProgressTickListener implements Runnable {

    /**
     * A strong reference, so the activity stays reachable for as long as ProgressTimer has this
     * step posted.
     */
    final Radio103528 radio;
    
    ProgressTickListener(Radio103528 radio) {
        this.radio = radio;
    }
    
    /**
     * timeHidden is the blink phase: when it is true the view is shown, and the phase flips on every
     * run. While timeCurrentView is null, nothing changes.
     */
    @Override
    public void run() {
        if(radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.timeHidden ? View.VISIBLE : View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
