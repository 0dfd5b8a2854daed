/*
 * Builds the station's track-info fields from stream metadata and shows dialog 2 after removing
 * dialog 3 and clearing the task. With usable metadata the song title is appended to the item
 * title and a line-separated summary of status, listener counts and bitrate is built. Without it,
 * the title is the item title and the summary is empty.
 */
package net.mivorio.dev260045.app472732;

final class StationInfoListenerC implements StreamMetadataListener
{
	StationInfoListenerC(Radio103566 paramRadio103566, final AudioItem paramAudioItem)
	{
		this.station = paramRadio103566;
		this.item = paramAudioItem;
	}

	final Radio103566 station;
	final AudioItem item;
	
	@Override
	public final void onStreamInfoReceived(StreamMetadata shoutcastInfo)
	{
		station.removeDialog(3);
		station.clearTrackInfoTask();
		// Only a non-null object other than the shared StreamMetadata.empty() instance counts as
		// metadata; this is checked by reference.
		if (shoutcastInfo != null && shoutcastInfo != StreamMetadata.empty())
		{
			String newLine = System.getProperty("line.separator");
			StringBuilder strBuilder = new StringBuilder();
			
			// A song title such as "Song B" under item "Station A" gives "Station A", a blank
			// line, then "Song B".
			if (shoutcastInfo.getSongTitle().length() > 0)
				station.trackInfoTitle = item.getTitle() + newLine + newLine + shoutcastInfo.getSongTitle();
			else
				station.trackInfoTitle = item.getTitle();
			
			// Any nonzero online status produces the online line; zero produces the offline line.
			if (shoutcastInfo.getOnlineStatus() != 0)
				strBuilder.append(station.getString(R.string.metadata_status_online)).append(newLine);
			else
				strBuilder.append(station.getString(R.string.metadata_status_offline)).append(newLine);
			
			strBuilder.append(station.getString(R.string.metadata_current_listeners, shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners())).append(newLine);
			strBuilder.append(station.getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners())).append(newLine);
			strBuilder.append(station.getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners())).append(newLine);
			// The last line, bitrate, has no separator after it.
			strBuilder.append(station.getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate()));
			
			station.trackInfoShoutcast = strBuilder.toString();
		}
		else
		{
			station.trackInfoTitle = item.getTitle();
			station.trackInfoShoutcast = "";
		}
		station.trackInfoArtist = "";
		station.trackInfoAlbum = "";
		station.trackInfoYear = "";
		station.trackInfoDescription = item.getDescription();
		station.prepareTrackInfo();
		station.showingTrackInfo = true;
		station.showDialog(2);
	}
}
