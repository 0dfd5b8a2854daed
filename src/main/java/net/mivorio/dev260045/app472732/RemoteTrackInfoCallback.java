/*
 * Fills Radio103528's track info fields from live stream metadata and opens dialog 2 after
 * removing dialog 3. clearTrackInfo runs before any field is written, and prepareTrackInfo runs
 * after all of them, just before the flag and dialog. The title is set in every branch. The item's
 * URI, not a description text, fills the description field.
 */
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
    final Radio103528 radio;
    final AudioItem item;
    
    RemoteTrackInfoCallback(Radio103528 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    /**
     * Null metadata, or the StreamMetadata.empty() instance (compared by reference), shows the bare
     * title with no stream block.
     */
    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        // Called before any field below is set, so nothing it does can overwrite the values
        // written afterwards.
        radio.clearTrackInfo();
        
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String ls = System.getProperty("line.separator");
            // The song goes after a blank line.
            if(metadata.getSongTitle().length() > 0) {
                // For example, item title Station and song Song give Station, two line separators,
                // then Song.
                radio.trackInfoTitle = item.getTitle() + ls + ls + metadata.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            
            // Any nonzero status counts as online. Five lines, none trailing: status, listeners,
            // peak, max and bitrate.
            radio.trackInfoShoutcast = radio.getString(metadata.getOnlineStatus() != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline) + ls +
                    radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + ls +
                    radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + ls +
                    radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + ls +
                    radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        // Artist, album and year are always empty for streams.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The stream's URI goes into the description field.
        radio.trackInfoDescription = item.getUri();
        
        // Runs only once every field is set, so it sees the finished values.
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        
        // Shown last, after showingTrackInfo is raised, so the dialog is built from the completed
        // fields.
        radio.showDialog(2);
    }
}
