/*
 * Each run toggles Radio103617's current-time view between visible and invisible and flips
 * timeHidden to match, so running it repeatedly makes the time blink. While the view is null
 * nothing happens and timeHidden keeps its value.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

final class BlinkIndicatorRunnable2 implements Runnable {
    final Radio103617 activity;

    BlinkIndicatorRunnable2(final Radio103617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // timeHidden true means the view was last made invisible, so this run shows it again.
            if (this.activity.timeHidden) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeHidden = !this.activity.timeHidden;
        }
    }
}
