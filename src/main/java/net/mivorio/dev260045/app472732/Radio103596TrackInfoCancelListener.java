/*
 * Clears the showingTrackInfo flag on the given Radio103596 whenever the dialog is cancelled,
 * however the cancel happens.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Marks the track info as no longer showing when the dialog is cancelled.
 */
final class Radio103596TrackInfoCancelListener implements DialogInterface.OnCancelListener
	{
		final Radio103596 radio;

		Radio103596TrackInfoCancelListener( Radio103596 radio )
		{
			this.radio = radio;
		}

		@Override
		public final void onCancel( DialogInterface dialog )
		{
			// The dialog argument is not read; only the shared flag changes.
			radio.showingTrackInfo = false;
		}
	}
