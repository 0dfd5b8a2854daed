/*
 * Runnable bound to one Radio103566 that closes dialog 3 and shows the unable_to_get_track_info
 * string as a long toast.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Dismisses Radio103566's dialog 3 when it has no track to look up, and reports the failure in a
 * long toast.
 */
final class NoAudioItemRunnable implements Runnable
{
	NoAudioItemRunnable(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;
	
	@Override
	public final void run()
	{
		station.removeDialog(3);
		Toast.makeText(station, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
