/*
 * Removes dialog 3 on the station and shows the unable_to_get_track_info message as a long toast.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable
{
	TrackInfoErrorRunnableB(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;
	
	@Override
	public final void run()
	{
		station.removeDialog(3);
		Toast.makeText(station, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
