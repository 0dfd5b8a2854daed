/*
 * Restores a ScrollView to the vertical offset stored in trackInfoScrollY of a Radio103638, with x
 * at 0. The value is read at run time.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638

final class ScrollPositionRunnableV2
    implements Runnable
{

    ScrollPositionRunnableV2(Radio103638 radio103638, ScrollView scrollview)
    {
        radio = radio103638;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio103638 radio;
    final ScrollView scrollView;
}
