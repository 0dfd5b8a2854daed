/*
 * Fills the activity's track-info fields from stream metadata and shows dialog 2 in place of
 * dialog 3. Earlier values are cleared first, then the title, a block of stream statistics and the
 * URI are set, and prepareTrackInfo runs before the dialog is shown.
 */
package net.mivorio.dev260045.app472732;

/**
 * Metadata listener used for streams to render richer information.
 * 
 * Methods:
 *   onStreamInfoReceived - formats stream statistics into the track information fields
 *                          and shows the dialog
 */
final class StreamInfoDisplayCallback implements StreamMetadataListener {
    final Radio103532 radio;
    final AudioItem item;
    
    StreamInfoDisplayCallback(Radio103532 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        
        // A null result, or the same object that StreamMetadata.empty() returns (compared by
        // reference), gives the plain title and blank statistics.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String ls = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                // With a song title, a blank line separates the item title from the song:
                // "Station" and "Song" give "Station", an empty line, then "Song".
                radio.trackInfoTitle = item.getTitle() + ls + ls + metadata.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            
            // Any nonzero online status counts as online.
            String streamStatus = metadata.getOnlineStatus() != 0 ? 
                    radio.getString(R.string.metadata_status_online) : 
                    radio.getString(R.string.metadata_status_offline);
            String streamListeners = radio.getString(R.string.metadata_current_listeners, 
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()));
            String streamPeakListeners = radio.getString(R.string.metadata_peak_listeners, 
                    Integer.valueOf(metadata.getPeakListeners()));
            String streamMaxListeners = radio.getString(R.string.metadata_max_listeners, 
                    Integer.valueOf(metadata.getMaxListeners()));
            String bitrate = radio.getString(R.string.metadata_bitrate, 
                    Integer.valueOf(metadata.getBitrate()));
            
            // Status, listeners, peak, maximum and bitrate each take one line, joined by the
            // platform line separator with none after the last.
            radio.trackInfoShoutcast = streamStatus + ls +
                    streamListeners + ls +
                    streamPeakListeners + ls +
                    streamMaxListeners + ls +
                    bitrate;
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getUri();
        
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        
        radio.showDialog(2);
    }
}
