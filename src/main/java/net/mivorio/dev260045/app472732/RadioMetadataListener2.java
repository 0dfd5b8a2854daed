/*
 * Fills the Radio103583 track info fields from stream metadata, then swaps dialog 3 for dialog 2.
 * Metadata that is null, or is the empty instance, gives only the item title and an empty stream
 * block. Otherwise the song title is added to the title, and a block of status and listener lines
 * is built.
 */
package net.mivorio.dev260045.app472732;

final class RadioMetadataListener2 implements StreamMetadataListener
{
	final Radio103583 radio;
    final AudioItem item;

		RadioMetadataListener2( Radio103583 radio, AudioItem item )
		{
			this.radio = radio;
            this.item = item;
		}

		@Override
		public final void onStreamInfoReceived( StreamMetadata metadata )
		{
			radio.removeDialog( 3 );
			radio.pendingTrackInfoItem = null;

			// This is a reference comparison with StreamMetadata.empty(), so only that exact
			// instance counts as empty.
			if ( metadata != null && metadata != StreamMetadata.empty() )
			{
				String crlf = System.getProperty("line.separator");

				// With a song title the result is, for example, "Station", a blank line, then
				// "Song". Without one it is the item title alone.
				if ( metadata.getSongTitle().length() > 0 )
				{
					radio.trackInfoTitle = item.getTitle() + crlf + crlf + metadata.getSongTitle();
				}
				else
				{
					radio.trackInfoTitle = item.getTitle();
				}

				String status;
				if ( metadata.getOnlineStatus() != 0 )
				{
					status = radio.getString( R.string.metadata_status_online );
				}
				else
				{
					status = radio.getString( R.string.metadata_status_offline );
				}

				String curr = radio.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners() );
				String peak = radio.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() );
				String max = radio.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() );
				String bitrate = radio.getString( R.string.metadata_bitrate, metadata.getBitrate() );

				// Five lines are joined with the system line separator: status, current listeners,
				// peak, max and bitrate.
				radio.trackInfoShoutcast =  status + crlf + curr + crlf + peak + crlf + max + crlf + bitrate;
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
				radio.trackInfoShoutcast = "";
			}

			// Artist, album and year are blanked on both paths, since this listener never fills
			// them.
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackDescription = item.getDescription();

			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.trackInfoTask = null;
			radio.showDialog( 2 );
		}
	}
