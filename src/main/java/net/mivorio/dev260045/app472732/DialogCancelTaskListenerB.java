/*
 * When the dialog is cancelled and a track-info task exists, cancels that task, clears it on the
 * station and removes dialog 3. Otherwise nothing happens.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelTaskListenerB implements DialogInterface.OnCancelListener
{
	DialogCancelTaskListenerB(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;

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
