/*
 * Fills the Radio103583 track info fields from a TrackInfo result, removes dialog 3 and opens
 * dialog 2. A null result leaves artist, album and year empty.
 */
package net.mivorio.dev260045.app472732;

	final class RadioResultListener implements TrackInfoListener
	{
		final Radio103583 radio;
        final AudioItem item;

	    RadioResultListener( Radio103583 radio, AudioItem item )
			{
				this.radio = radio;
                this.item = item;
			}

			@Override
			public final void onTrackInfoLoaded( TrackInfo result )
			{
				radio.removeDialog( 3 );
				radio.pendingTrackInfoItem = null;

				radio.trackInfoTitle = item.getTitle();

				if ( result != null )
				{
				    radio.trackInfoArtist = result.getArtist();
				    radio.trackInfoAlbum = result.getAlbum();
				    radio.trackInfoYear = result.getYear();
				}
				else
				{
				    radio.trackInfoArtist = "";
				    radio.trackInfoAlbum = "";
				    radio.trackInfoYear = "";
				}

				// The stream block is cleared so that text from an earlier stream lookup does not
				// show here.
				radio.trackInfoShoutcast = "";
                radio.trackDescription = item.getDescription();

				radio.trackInfoScrollY = 0;
				radio.showingTrackInfo = true;
				radio.trackInfoTask = null;
				radio.showDialog( 2 );
			}
		}
