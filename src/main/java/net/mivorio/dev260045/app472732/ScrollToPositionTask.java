/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, reading the offset when run
 * rather than when built, so the latest saved value applies.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToPositionTask
implements Runnable
{

    ScrollToPositionTask(Radio103621 radio103621, ScrollView scrollview)
    {
        radio = radio103621;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio103621 radio;
    final ScrollView scrollView;
}
