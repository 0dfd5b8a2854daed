/*
 * run scrolls Radio103596's view to the trackInfoScrollY value current when it executes, not at
 * construction, so it can be posted before layout finishes.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Scrolls back to the saved trackInfoScrollY, always at horizontal offset 0.
 */
final class ScrollToEndRunnable implements Runnable
	{
		final Radio103596 radio;
		final ScrollView scrollView;
		ScrollToEndRunnable(Radio103596 radio, ScrollView scrollView )
		{
			this.radio = radio;
			this.scrollView = scrollView;
		}

		@Override
		public final void run()
		{
			scrollView.scrollTo( 0, radio.trackInfoScrollY );
		}
	}
