/*
 * Clears showingTrackInfo on any button click; the button index is ignored.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
	DialogOkListener(Radio103552 paramRadio103552)
	{
		this.station = paramRadio103552;
	}
	
	final Radio103552 station;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		station.showingTrackInfo = false;
	}
}
