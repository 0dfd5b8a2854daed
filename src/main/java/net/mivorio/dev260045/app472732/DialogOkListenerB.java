/*
 * Any button click on the dialog clears the station's showingTrackInfo flag; the button index is
 * not used.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogOkListenerB implements DialogInterface.OnClickListener
{
	DialogOkListenerB(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		station.showingTrackInfo = false;
	}
}
