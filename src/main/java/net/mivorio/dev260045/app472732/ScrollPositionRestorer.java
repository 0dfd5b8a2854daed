/*
 * Meant to be posted once the dialog's views exist. The offset is read when run executes, so it
 * reflects trackInfoScrollY at that moment, with x fixed at 0.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to Radio103645's saved offset trackInfoScrollY.
 */
final class ScrollPositionRestorer implements Runnable {

    final Radio103645 radio;
    final ScrollView scrollView;

    ScrollPositionRestorer(Radio103645 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
