/*
 * Clears the station's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelResetListener implements DialogInterface.OnCancelListener
{
	DialogCancelResetListener(Radio103552 paramRadio103552)
	{
		this.station = paramRadio103552;
	}
	
	final Radio103552 station;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		station.showingTrackInfo = false;
	}
}
