/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY, read when run rather than when built,
 * with x fixed at 0.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

// ---- Scroll to saved position runnable ----
final class ScrollToPositionRunnable implements Runnable {
    final Radio103548 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Radio103548 radio, ScrollView view) {
        this.radio = radio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
