/*
 * Replaces progress dialog 3 with track info dialog 2, filled from the item alone. The lookup task
 * is cleared, and artist, album, year and status text are blanked. showingTrackInfo is set before
 * showDialog(2) is called.
 */
package net.mivorio.dev260045.app472732;

/**
 * When a bundled clip cannot be opened, Radio103566 shows the track info dialog with the item's
 * title and description only.
 */
final class Radio103566MetadataErrorRunnable implements Runnable
{
	Radio103566MetadataErrorRunnable(Radio103566 paramRadio103566, final AudioItem paramAudioItem)
	{
		this.station = paramRadio103566;
		this.item = paramAudioItem;
	}
	
	final Radio103566 station;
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
		// prepareTrackInfo runs after every field is set, so it sees the blanked values.
		station.prepareTrackInfo();
		station.showingTrackInfo = true;
		station.showDialog(2);
	}
}
