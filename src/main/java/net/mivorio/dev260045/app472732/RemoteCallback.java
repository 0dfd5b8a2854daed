/*
 * Handles the stream's metadata by removing dialog 3, filling the activity's track info fields for
 * item and showing dialog 2. The title gains the song title when one is present. The status block
 * is built from string resources. Description, scroll offset and task reference are reset so that
 * the dialog opens fresh for this item.
 */
package net.mivorio.dev260045.app472732;

/**
 * Receives a live stream's station metadata for Radio103645's track info dialog and shows it.
 */
final class RemoteCallback implements StreamMetadataListener {

    final Radio103645 radio;
    final AudioItem item;

    RemoteCallback(Radio103645 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
        // Null or the shared empty instance: the title is shown alone, with no status block.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Lines are joined with the platform line separator, and none follows the bitrate
            // line.
            String crlf = System.getProperty("line.separator");
            // A song title goes below the item title after one blank line.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + crlf + crlf + metadata.getSongTitle();
            }
            // For example, online status 0 gives the offline string, while 1 or any other nonzero
            // value gives the online one.
            radio.trackInfoShoutcast = (metadata.getOnlineStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)) + crlf
                    + radio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()) + crlf
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + crlf
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + crlf
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // A stream has no track tags.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The offset restarts at 0, so a restorer that applies trackInfoScrollY brings the dialog
        // to its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The result has arrived, so the task is dropped and the progress cancel listener then
        // finds nothing to cancel.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

}
