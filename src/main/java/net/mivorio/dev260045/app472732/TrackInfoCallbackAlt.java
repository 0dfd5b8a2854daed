package net.mivorio.dev260045.app472732;

/**
 * Callback invoked with fetched track information (or null if none available).
 * 
 * Methods:
 *   onTrackInfoLoaded - updates display state and shows the track information dialog.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener {
    final Radio103532 $outer;
    final AudioItem $item;
    
    TrackInfoCallbackAlt(Radio103532 outer, AudioItem item) {
        $outer = outer;
        $item = item;
    }
    
    /**
     * A null info still opens dialog 2: the title and URL come from the item, and artist, album
     * and year become empty strings.
     */
    @Override
    public void onTrackInfoLoaded(TrackInfo info) {
        $outer.removeDialog(3);
        $outer.clearTrackInfo();
        
        $outer.trackInfoTitle = $item.getTitle();
        if(info != null) {
            $outer.trackInfoArtist = info.getArtist();
            $outer.trackInfoAlbum = info.getAlbum();
            $outer.trackInfoYear = info.getYear();
        }
        else {
            $outer.trackInfoArtist = "";
            $outer.trackInfoAlbum = "";
            $outer.trackInfoYear = "";
        }
        $outer.trackInfoShoutcast = "";
        $outer.trackInfoDescription = $item.getUri();
        
        // Every field is assigned before prepareTrackInfo and showDialog(2) run, so both see the
        // new values.
        $outer.prepareTrackInfo();
        $outer.showingTrackInfo = true;
        
        $outer.showDialog(2);
    }
}
