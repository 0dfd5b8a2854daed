package net.mivorio.dev260045.app472732;

/**
 * Stream status listener of Radio103528: shows a live stream's status in the track information
 * dialog.
 * 
 * Methods:
 *   onStreamInfoReceived - formats the stream statistics into the track information fields
 *                          and shows the dialog
 */
final class RemoteTrackInfoCallback implements StreamMetadataListener {
    final Radio103528 $outer;
    final AudioItem $item;
    
    RemoteTrackInfoCallback(Radio103528 outer, AudioItem item) {
        $outer = outer;
        $item = item;
    }
    
    /**
     * Null metadata, or the StreamMetadata.empty() instance (compared by reference), shows the bare
     * title with no stream block.
     */
    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {
        $outer.removeDialog(3);
        $outer.clearTrackInfo();
        
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String ls = System.getProperty("line.separator");
            // The song goes after a blank line.
            if(metadata.getSongTitle().length() > 0) {
                $outer.trackInfoTitle = $item.getTitle() + ls + ls + metadata.getSongTitle();
            }
            else {
                $outer.trackInfoTitle = $item.getTitle();
            }
            
            // Any nonzero status counts as online. Five lines, none trailing: status, listeners,
            // peak, max and bitrate.
            $outer.trackInfoShoutcast = $outer.getString(metadata.getOnlineStatus() != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline) + ls +
                    $outer.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + ls +
                    $outer.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + ls +
                    $outer.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + ls +
                    $outer.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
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
