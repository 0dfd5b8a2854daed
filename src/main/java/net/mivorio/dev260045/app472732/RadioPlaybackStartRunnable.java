/*
 * Opens the track-info dialog for an item with no fetched metadata. It removes dialog 3, clears
 * the info task, takes title and description from the item, blanks the other fields, sets
 * showingTrackInfo and shows dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class RadioPlaybackStartRunnable implements Runnable
{
	RadioPlaybackStartRunnable(Radio103552 paramRadio103552, final AudioItem paramAudioItem)
	{
		this.station = paramRadio103552;
		this.item = paramAudioItem;
	}
	
	final Radio103552 station;
	final AudioItem item;
	
	@Override
	public final void run()
	{
		station.removeDialog(3);
		station.clearTrackInfoTask();
		station.trackInfoTitle = item.getTitle();
		station.trackInfoArtist = "";
		station.trackInfoAlbum = "";
		station.trackInfoYear = "";
		station.trackInfoShoutcast = "";
		station.trackInfoDescription = item.getDescription();
		station.prepareTrackInfo();
		station.showingTrackInfo = true;
		station.showDialog(2);
	}
}
