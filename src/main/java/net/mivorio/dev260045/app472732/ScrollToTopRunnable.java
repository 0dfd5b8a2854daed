/*
 * The offset is read when run executes and x is fixed at 0. For example, a saved trackInfoScrollY
 * of 240 brings the view back to (0, 240).
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Scrolls Radio103601's track info text back to the saved offset trackInfoScrollY once the dialog
 * has been laid out.
 */
final class ScrollToTopRunnable implements Runnable {

    final Radio103601 radio;
    final ScrollView scrollView;

    ScrollToTopRunnable(Radio103601 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
