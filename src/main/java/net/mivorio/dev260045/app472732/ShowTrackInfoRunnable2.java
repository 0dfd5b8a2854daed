/*
 * Opens dialog 2 for an item with no lookup result. It removes dialog 3 and clears the pending
 * item and task. It then sets the title and description from the item, blanks the other fields and
 * resets the scroll to 0.
 */
package net.mivorio.dev260045.app472732;

final class ShowTrackInfoRunnable2 implements Runnable
	{
		final Radio103583 radio;
		final AudioItem item;

		ShowTrackInfoRunnable2( Radio103583 radio, AudioItem item )
		{
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void run()
		{
			radio.removeDialog( 3 );
			radio.pendingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";
            radio.trackDescription = item.getDescription();
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog( 2 );
		}
	}
