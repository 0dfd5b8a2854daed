/*
 * Fills the track-info fields of Radio103630 from a stream-metadata lookup for one item and then
 * shows dialog 2. Dialog 3 is removed and the pending item cleared first. The title and a status
 * block come from the metadata, or only the item title is used when the metadata is null or the
 * empty instance. Artist, album and year are blanked for a stream, and scrollY is reset to 0 so
 * the dialog opens at the top.
 */
package net.mivorio.dev260045.app472732;

/**
 * Called when stream metadata has been loaded
 * or an error has occurred.
 */
final class MetadataLoadListener implements StreamMetadataListener {

    final Radio103630 radio;
    final AudioItem item;

    MetadataLoadListener(Radio103630 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {

        // Dismiss the loading dialog
        radio.removeDialog(3);
        radio.pendingTrackItem = null;

        // Format stream metadata in string
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else {
            StringBuilder sb = new StringBuilder();
            String crlf = System.getProperty("line.separator");
            // Append the stream's song title when there is one
            final String streamSegment = metadata.getSongTitle();
            // For song title "Song A" and item title "Station" the result is "Station", two
            // separators, "Song A"; an empty song title gives just "Station".
            if (streamSegment.length() > 0) {
                sb.append(item.getTitle()).append(crlf).append(crlf).append(streamSegment);
                radio.trackInfoTitle = sb.toString();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Format stream metadata
            sb = new StringBuilder();
            // A nonzero online status picks the online string; the current-listeners line takes
            // two values, current and unique listeners, and the bitrate line ends the block with
            // no trailing separator.
            sb.append(metadata.getOnlineStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)).append(crlf);
            sb.append(radio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(crlf);
            sb.append(radio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(crlf);
            sb.append(radio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(crlf);
            sb.append(radio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate()));
            radio.trackInfoShoutcast = sb.toString();
        }
        // No track data for a stream
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // Track description
        radio.trackInfoDescription = item.getDescription();
        // Format track description
        radio.scrollY = 0;
        // Show track information
        radio.showingTrackInfo = true;
        // infoTask is dropped before showDialog, so the loading cancel listener no longer sees a
        // running task.
        radio.infoTask = null;
        radio.showDialog(2);
    }


}
