package net.mivorio.dev260045.app472732;

/**
 * Metadata listener used for streams to render richer information.
 * 
 * Methods:
 *   onStreamInfoReceived - formats stream statistics into the track information fields
 *                          and shows the dialog
 */
final class StreamInfoDisplayCallback implements StreamMetadataListener {
    final Radio103532 $outer;
    final AudioItem $item;
    
    StreamInfoDisplayCallback(Radio103532 outer, AudioItem item) {
        $outer = outer;
        $item = item;
    }
    
    /**
     * Null metadata, or the StreamMetadata.empty() instance (compared by reference), falls back to
     * the bare title with no stream block.
     */
    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {
        $outer.removeDialog(3);
        $outer.clearTrackInfo();
        
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String ls = System.getProperty("line.separator");
            // The song goes after a blank line. With a "\n" separator, "Station" and "Song" become
            // "Station\n\nSong".
            if(metadata.getSongTitle().length() > 0) {
                $outer.trackInfoTitle = $item.getTitle() + ls + ls + metadata.getSongTitle();
            }
            else {
                $outer.trackInfoTitle = $item.getTitle();
            }
            
            // Any nonzero status counts as online.
            String streamStatus = metadata.getOnlineStatus() != 0 ? 
                    $outer.getString(R.string.metadata_status_online) : 
                    $outer.getString(R.string.metadata_status_offline);
            String streamListeners = $outer.getString(R.string.metadata_current_listeners, 
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()));
            String streamPeakListeners = $outer.getString(R.string.metadata_peak_listeners, 
                    Integer.valueOf(metadata.getPeakListeners()));
            String streamMaxListeners = $outer.getString(R.string.metadata_max_listeners, 
                    Integer.valueOf(metadata.getMaxListeners()));
            String bitrate = $outer.getString(R.string.metadata_bitrate, 
                    Integer.valueOf(metadata.getBitrate()));
            
            // Five lines joined by the platform separator, with none trailing: status, listeners,
            // peak, max and bitrate.
            $outer.trackInfoShoutcast = streamStatus + ls +
                    streamListeners + ls +
                    streamPeakListeners + ls +
                    streamMaxListeners + ls +
                    bitrate;
        }
        else {
            $outer.trackInfoTitle = $item.getTitle();
            $outer.trackInfoShoutcast = "";
        }
        
        // Artist, album and year are always empty for streams.
        $outer.trackInfoArtist = "";
        $outer.trackInfoAlbum = "";
        $outer.trackInfoYear = "";
        $outer.trackInfoDescription = $item.getUri();
        
        $outer.prepareTrackInfo();
        $outer.showingTrackInfo = true;
        
        $outer.showDialog(2);
    }
}
