/*
 * Scrolls a ScrollView back to the saved trackInfoScrollY of a Radio103634, keeping x at 0. The
 * field is read when run, not when constructed.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103634

final class ScrollPositionRunnable
    implements Runnable
{

    ScrollPositionRunnable(Radio103634 radio103634, ScrollView scrollview)
    {
        radio = radio103634;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio103634 radio;
    final ScrollView scrollView;
}
