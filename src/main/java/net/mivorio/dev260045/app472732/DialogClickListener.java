/*
 * Clears showingTrackInfo on any button click. The which argument is ignored, so every button has
 * the same effect.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
	{
		final Radio103583 radio;

		DialogClickListener( Radio103583 radio )
		{
			this.radio = radio;
		}

		@Override
		public final void onClick( DialogInterface dialog, int which )
		{
			radio.showingTrackInfo = false;
		}
	}
