/*
 * Handles loaded track info: removes dialog 3, clears the task, fills title and description from
 * the item and artist, album and year from trackInfo, then shows dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class RadioStationInfoListenerA implements TrackInfoListener
{
	RadioStationInfoListenerA(Radio103552 paramRadio103552, final AudioItem paramAudioItem)
	{
		this.station = paramRadio103552;
		this.item = paramAudioItem;
	}

	final Radio103552 station;
	final AudioItem item;
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo)
	{
		station.removeDialog(3);
		station.clearTrackInfoTask();
		station.trackInfoTitle = item.getTitle();
		// A null trackInfo blanks artist, album and year instead, so the dialog still opens with
		// the item's own title and description.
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
		station.trackInfoShoutcast = "";
		station.trackInfoDescription = item.getDescription();
		station.prepareTrackInfo();
		station.showingTrackInfo = true;
		station.showDialog(2);
	}
}
