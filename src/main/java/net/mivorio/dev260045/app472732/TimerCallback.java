package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Radio103645's blink step: each run flips the time view between visible and invisible.
 */
final class TimerCallback implements Runnable {

    final Radio103645 radio;

    TimerCallback(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        // Nothing changes while timeCurrentView is null.
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.timeHidden ? View.VISIBLE : View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }

}
