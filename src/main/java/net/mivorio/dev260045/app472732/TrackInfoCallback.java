package net.mivorio.dev260045.app472732;

/**
 * Callback invoked with fetched track information (or null if none available).
 * 
 * Methods:
 *   onTrackInfoLoaded - updates display state and shows the track information dialog.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Radio103528 radio;
    final AudioItem item;
    
    TrackInfoCallback(Radio103528 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    /**
     * A null info still opens dialog 2: the title and URL come from the item, and artist, album
     * and year become empty strings.
     */
    @Override
    public void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        
        radio.trackInfoTitle = item.getTitle();
        if(info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        
        // Every field is assigned before prepareTrackInfo and showDialog(2) run, so both see the
        // new values.
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        
        radio.showDialog(2);
    }
}
