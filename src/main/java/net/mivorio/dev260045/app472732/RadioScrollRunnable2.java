/*
 * Scrolls the given ScrollView to x 0 and Radio103544's trackInfoScrollY, read when run rather
 * than when built.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class RadioScrollRunnable2 implements Runnable {
    final Radio103544 radio;
    final ScrollView scrollView;

    RadioScrollRunnable2(Radio103544 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
