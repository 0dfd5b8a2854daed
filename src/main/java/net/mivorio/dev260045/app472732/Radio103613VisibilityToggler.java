/*
 * Swaps the current-time view between visible and invisible and records the new state in
 * timeHidden, so each run undoes the previous one. With no time view, it does nothing and leaves
 * the flag as it was.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

final class Radio103613VisibilityToggler implements Runnable {

    final Radio103613 radio;

    Radio103613VisibilityToggler(Radio103613 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only after the view is set, so it always describes the view's
            // current visibility.
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
