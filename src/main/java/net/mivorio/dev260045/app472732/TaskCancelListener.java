package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the running lookup, resets it, hides the progress and removes
 * dialog 3. With no task, nothing happens.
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
				Radio103583.ResetTrackInfoTask( radio );
				Radio103583.hideRefreshProgress( radio );
				radio.removeDialog( 3 );
			}
		}
	}
