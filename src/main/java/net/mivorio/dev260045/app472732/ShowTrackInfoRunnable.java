package net.mivorio.dev260045.app472732;

/**
 * Runnable that displays basic track information for an item without fetched metadata.
 * 
 * Methods:
 *   run - update UI state and show the track information dialog
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Radio103528 radio;
    final AudioItem item;
    
    ShowTrackInfoRunnable(Radio103528 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        
        // Only the title and URL carry data. Everything else is emptied, as TrackInfoCallback does
        // for a null info.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        
        radio.showDialog(2);
    }
}
