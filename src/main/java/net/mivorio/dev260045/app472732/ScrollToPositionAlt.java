package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Scrolls a ScrollView to the vertical offset saved by the activity.
 * 
 * Methods:
 *   run - instructs the target ScrollView to return to the saved offset
 */
final class ScrollToPositionAlt implements Runnable {
    final Radio103532 radio;
    final ScrollView view;
    
    ScrollToPositionAlt(Radio103532 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    
    /**
     * Only the vertical offset is restored. x is always 0, so any horizontal scroll is dropped
     * when the view returns.
     */
    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
