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
    
    /**
     * Here refreshTrackInfoView runs after clearTrackInfo but before the new fields are set.
     * TrackInfoCallback calls it only after they are set.
     */
    @Override
    public void run() {
        $outer.removeDialog(3);
        $outer.clearTrackInfo();
        $outer.refreshTrackInfoView();
        
        // Only the title and URL carry data. Everything else is emptied, as TrackInfoCallback does
        // for a null info.
        $outer.trackInfoTitle = $item.getTitle();
        $outer.trackInfoArtist = "";
        $outer.trackInfoAlbum = "";
        $outer.trackInfoYear = "";
        $outer.trackInfoShoutcast = "";
        $outer.trackInfoUrl = $item.getUrl();
        
        $outer.prepareTrackInfo();
        $outer.showingTrackInfo = true;
        
        $outer.showDialog(2);
    }
}
