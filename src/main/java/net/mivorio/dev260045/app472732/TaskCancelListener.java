package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the running lookup, resets it and its item, and removes dialog
 * 3. With no task, nothing happens.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener
	{
		final Radio103583 radio;

		TaskCancelListener( Radio103583 radio )
		{
			this.radio = radio;
		}

		@Override
		public final void onCancel( DialogInterface dialog )
		{
			if ( radio.trackInfoTask != null )
			{
				radio.trackInfoTask.cancel( true );
				radio.trackInfoTask = null;
				radio.pendingTrackInfoItem = null;
				radio.removeDialog( 3 );
			}
		}
	}
