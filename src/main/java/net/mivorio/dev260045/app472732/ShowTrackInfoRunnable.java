package net.mivorio.dev260045.app472732;

/**
 * Runnable that displays basic track information for an item without fetched metadata.
 * 
 * Methods:
 *   run - update UI state and show the track information dialog
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Radio103528 $outer;
    final AudioItem $item;
    
    ShowTrackInfoRunnable(Radio103528 outer, AudioItem item) {
        $outer = outer;
        $item = item;
    }
    
    @Override
    public void run() {
        $outer.removeDialog(3);
        $outer.clearTrackInfo();
        
        // Only the title and URL carry data. Everything else is emptied, as TrackInfoCallback does
        // for a null info.
        $outer.trackInfoTitle = $item.getTitle();
        $outer.trackInfoArtist = "";
        $outer.trackInfoAlbum = "";
        $outer.trackInfoYear = "";
        $outer.trackInfoShoutcast = "";
        $outer.trackInfoDescription = $item.getUri();
        
        $outer.prepareTrackInfo();
        $outer.showingTrackInfo = true;
        
        $outer.showDialog(2);
    }
}
