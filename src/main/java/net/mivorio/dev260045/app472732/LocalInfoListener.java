/*
 * Listener for one item of Radio103566. On the tag result it closes dialog 3 and ends the pending
 * lookup through clearTrackInfoTask. It copies the title, the description, and either the three
 * tags or blanks, then lets the station prepare its view before dialog 2 opens.
 */
package net.mivorio.dev260045.app472732;

/**
 * Fills Radio103566's track info from the tags MetadataLoader or FileInfoTask read, then shows
 * dialog 2.
 */
final class LocalInfoListener implements TrackInfoListener
{
	LocalInfoListener(Radio103566 paramRadio103566, final AudioItem paramAudioItem)
	{
		this.station = paramRadio103566;
		this.item = paramAudioItem;
	}

	final Radio103566 station;
	final AudioItem item;
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo)
	{
		station.removeDialog(3);
		station.clearTrackInfoTask();
		station.trackInfoTitle = item.getTitle();
		if (trackInfo != null)
		{
			station.trackInfoArtist = trackInfo.getArtist();
			station.trackInfoAlbum = trackInfo.getAlbum();
			station.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			station.trackInfoArtist = "";
			station.trackInfoAlbum = "";
			station.trackInfoYear = "";
		}
		// This path has no stream metadata, so the Shoutcast text is always cleared.
		station.trackInfoShoutcast = "";
		station.trackInfoDescription = item.getDescription();
		// Called after every field is set and before the showing flag is raised, so whatever it
		// prepares sees the new values.
		station.prepareTrackInfo();
		station.showingTrackInfo = true;
		station.showDialog(2);
	}
}
