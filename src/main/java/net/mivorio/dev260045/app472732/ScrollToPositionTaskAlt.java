/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, reading the offset when run
 * rather than when built, so the latest saved value applies.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt
implements Runnable
{

    ScrollToPositionTaskAlt(Radio103625 radio103625, ScrollView scrollview)
    {
        radio = radio103625;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio103625 radio;
    final ScrollView scrollView;
}
