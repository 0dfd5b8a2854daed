package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Toggles Radio103566's current-time view on each run; ProgressTimer repeats it while playback is
 * paused, so the time blinks. timeHidden is the phase: when it is true the next run shows the
 * view.
 */
final class TimeBlinkHandler implements Runnable
{
	TimeBlinkHandler(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;
	
	@Override
	public final void run()
	{
		if (station.currentTimeView != null)
		{
			station.currentTimeView.setVisibility(station.timeHidden ? View.VISIBLE : View.INVISIBLE);
			station.timeHidden = !station.timeHidden;
		}
	}
}
