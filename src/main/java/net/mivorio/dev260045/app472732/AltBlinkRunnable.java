package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Flips the time view between visible and invisible on each run, using timeHidden as the
 * blink phase.
 */
final class AltBlinkRunnable implements Runnable
	{
		final Radio103596 radio;

		AltBlinkRunnable( Radio103596 radio)
		{
			this.radio = radio;
		}

		@Override
		public final void run()
		{
			// Without a time view, timeHidden is left unchanged.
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
