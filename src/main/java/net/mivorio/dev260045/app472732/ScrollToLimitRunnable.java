/*
 * Scrolls the given ScrollView to Radio103613's saved trackInfoScrollY with x fixed at 0. The
 * field is read when the runnable runs, not when it is created.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToLimitRunnable implements Runnable {
    final Radio103613 activity;
    final ScrollView scroll_view;

    ScrollToLimitRunnable(final Radio103613 activity, final ScrollView scroll_view) {
        super();
        this.activity = activity;
        this.scroll_view = scroll_view;
    }

    @Override
    public final void run() {
        this.scroll_view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
