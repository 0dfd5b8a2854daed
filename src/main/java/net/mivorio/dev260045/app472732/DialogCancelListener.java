/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats that dialog as showing.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
	{
		final Radio103583 radio;

		DialogCancelListener( Radio103583 radio )
		{
			this.radio = radio;
		}

		@Override
		public final void onCancel( DialogInterface dialog )
		{
			radio.showingTrackInfo = false;
		}
	}
