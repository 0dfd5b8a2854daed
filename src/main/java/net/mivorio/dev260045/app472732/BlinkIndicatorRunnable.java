package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Toggles the visibility of the time view on each run, producing a blinking effect.
 * 
 * Methods:
 *   run - shows or hides the time view and flips the toggle flag.
 */
final class BlinkIndicatorRunnable implements Runnable {

    final Radio103532 radio;
    
    BlinkIndicatorRunnable(Radio103532 radio) {
        this.radio = radio;
    }
    
    /**
     * timeHidden serves as the blink phase. When it is true the view is shown, and the phase
     * flips on every run. While timeView is null, nothing changes and the phase is kept.
     */
    @Override
    public void run() {
        int visibility;
        if(radio.timeView != null) {
            if(radio.timeHidden) {
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.INVISIBLE;
            }
            
            radio.timeView.setVisibility(visibility);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
