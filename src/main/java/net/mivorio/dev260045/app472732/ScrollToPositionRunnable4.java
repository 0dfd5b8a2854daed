/*
 * Scrolls the given ScrollView to the stored trackInfoScrollY, with x fixed at 0. The restore runs
 * whenever this Runnable is executed.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable
	{
		final Radio103583 radio;
		final ScrollView scrollView;
		ScrollToPositionRunnable4(Radio103583 radio, ScrollView scrollView )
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
