/*
 * On dialog cancel, cancels the station's track-info task, clears the station's reference to it
 * and removes dialog 3. With no task set, cancelling does nothing.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
	DialogCancelTaskListener(Radio103552 paramRadio103552)
	{
		this.station = paramRadio103552;
	}
	
	final Radio103552 station;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (station.trackInfoTask != null)
		{
			station.trackInfoTask.cancel(true);
			station.clearTrackInfoTask();
			station.removeDialog(3);
		}
	}
}
