/*
 * Scrolls the given view to the saved trackInfoScrollY with zero horizontal offset; the info
 * listeners reset that value to 0 before opening dialog 2.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class RadioScrollToPosition
    implements Runnable
{

    final Radio103536 radio;
    final ScrollView scrollView;

    RadioScrollToPosition(Radio103536 radio, ScrollView scrollview)
    {
        super();
        this.radio = radio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
