/*
 * Scrolls the given ScrollView to x 0 and to the screen's trackInfoScrollY, reading that value
 * when it runs rather than when it is built.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToTask implements Runnable {

    final Radio103605 radio;
    final ScrollView scrollView;

    ScrollToTask(Radio103605 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
