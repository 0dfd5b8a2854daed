package net.mivorio.dev260045.app472732;

/**
 * Called when track details have been loaded
 * or an error has occurred.
 */
final class TrackDetailsListener implements TrackInfoListener {

    final Radio103630 radio;
    final AudioItem item;

    TrackDetailsListener(Radio103630 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dismiss the loading dialog.
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // Set values in instance variables
        radio.trackInfoTitle = item.getTitle();
        // A null trackInfo means details could not be loaded, so artist, album and year are left
        // empty.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // No stream metadata for track details
        radio.trackInfoShoutcast = "";
        // Track description
        radio.trackInfoDescription = item.getDescription();
        // Format the track description field
        radio.scrollY = 0;
        // Show track information in a dialog
        radio.showingTrackInfo = true;
        // Stream status stays empty for tracks. All fields are set before showDialog(2) is called
        // last.
        radio.infoTask = null;
        radio.showDialog(2);
    }


}
