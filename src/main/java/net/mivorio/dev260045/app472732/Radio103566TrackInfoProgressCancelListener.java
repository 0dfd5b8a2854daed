/*
 * Stops the track info lookup when its progress dialog is cancelled. The task is cancelled with
 * interruption, the station's task reference is cleared, and dialog 3 is removed so that a fresh
 * one is built next time.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 cancels the pending track info lookup, allowing interruption, and removes
 * the dialog. Without a lookup it does nothing.
 */
final class Radio103566TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	Radio103566TrackInfoProgressCancelListener(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (station.infoTask != null)
		{
			station.infoTask.cancel(true);
			station.clearTrackInfoTask();
			station.removeDialog(3);
		}
	}
}
