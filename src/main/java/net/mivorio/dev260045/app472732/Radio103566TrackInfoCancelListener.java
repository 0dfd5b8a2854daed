/*
 * Clears Radio103566's showingTrackInfo when the track info dialog is cancelled, for example by
 * the back key, so the flag no longer reports the dialog as open.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling Radio103566's track info dialog clears showingTrackInfo.
 */
final class Radio103566TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	Radio103566TrackInfoCancelListener(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		station.showingTrackInfo = false;
	}
}
