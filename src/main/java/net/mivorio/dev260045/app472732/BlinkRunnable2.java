package net.mivorio.dev260045.app472732;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	BlinkRunnable2(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;
	
	@Override
	public final void run()
	{
		// Toggles the current-time view on each run. When timeHidden is true, the next run
		// shows the view.
		if (station.timeCurrentView != null)
		{
			if (station.timeHidden)
				station.timeCurrentView.setVisibility(View.VISIBLE);
			else
				station.timeCurrentView.setVisibility(View.INVISIBLE);
			
			station.timeHidden = !station.timeHidden;
		}
	}
}
