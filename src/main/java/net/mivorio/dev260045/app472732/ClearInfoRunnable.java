/*
 * Unlike ErrorPostRunnable, this leaves Radio103596's track info fields and lookup task untouched
 * and opens no info dialog.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
final class ClearInfoRunnable implements Runnable
	{
		final Radio103596 radio;

		ClearInfoRunnable(Radio103596 radio)
		{
			this.radio = radio;
		}

		@Override
		public final void run()
		{
			radio.removeDialog( 3 );
			Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
		}
	}
