/*
 * Resets the showingTrackInfo flag on its Radio103596 when a dialog button is pressed, the same
 * way the cancel listener does.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Any button marks the track info as no longer showing; which is ignored.
 */
final class Radio103596TrackInfoOkListener implements DialogInterface.OnClickListener
	{
		final Radio103596 radio;

		Radio103596TrackInfoOkListener( Radio103596 radio )
		{
			this.radio = radio;
		}

		@Override
		public final void onClick( DialogInterface dialog, int which )
		{
			radio.showingTrackInfo = false;
		}
	}
