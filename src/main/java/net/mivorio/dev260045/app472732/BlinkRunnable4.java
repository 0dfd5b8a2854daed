/*
 * On each run, toggles the Radio103583 time view between visible and invisible, using timeHidden
 * as the phase. With no time view, nothing changes.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

final class BlinkRunnable4 implements Runnable
	{
		final Radio103583 radio;

		BlinkRunnable4( Radio103583 radio)
		{
			this.radio = radio;
		}

		@Override
		public final void run()
		{
			if ( radio.currentTimeView != null )
			{
				if ( radio.timeHidden )
				{
					radio.currentTimeView.setVisibility( View.VISIBLE );
				}
				else
				{
					radio.currentTimeView.setVisibility( View.INVISIBLE );
				}

				radio.timeHidden = !radio.timeHidden;
			}
		}
	}
