/*
 * Resets Radio103566's showingTrackInfo on a button press. Together with the cancel listener,
 * every way of closing the track info dialog leaves the flag false.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Any button of Radio103566's track info dialog clears showingTrackInfo.
 */
final class Radio103566TrackInfoOkListener implements DialogInterface.OnClickListener
{
	Radio103566TrackInfoOkListener(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		station.showingTrackInfo = false;
	}
}
