/*
 * Clears showingTrackInfo on the station when the dialog it listens to is cancelled.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelResetListenerB implements DialogInterface.OnCancelListener
{
	DialogCancelResetListenerB(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		station.showingTrackInfo = false;
	}
}
