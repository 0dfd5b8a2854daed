/*
 * Scrolls the given ScrollView to x 0 and Radio103540's trackInfoScrollY, read at run time rather
 * than at construction.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    final Radio103540 radio;
    final ScrollView scrollView;

    RadioScrollRunnable(Radio103540 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
