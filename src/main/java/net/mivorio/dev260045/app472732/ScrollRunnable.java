package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Scrolls the scroll view to the activity's saved vertical position.
 */
final class ScrollRunnable implements Runnable {

    final Radio103630 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio103630 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset. The horizontal offset is always set to 0.
        scrollView.scrollTo(0, radio.scrollY);
    }

}
