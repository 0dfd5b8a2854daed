/*
 * StreamMetadataListener bound to one item. It closes dialog 3 and builds the title and a
 * multi-line status block from the received metadata, or falls back to the bare item title. It
 * then shows dialog 2 with the tag fields left blank.
 */
package net.mivorio.dev260045.app472732;

/**
 * Fills Radio103601's track info fields from a live stream's status and opens the track info
 * dialog.
 */
final class ItemWrapper implements StreamMetadataListener {

    final Radio103601 radio;
    final AudioItem item;

    ItemWrapper(Radio103601 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata streamInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // The check is by reference, so only the shared empty instance counts as "no metadata".
        if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
            // The platform line separator joins every line of both the title and the status block.
            String lineSeparator = System.getProperty("line.separator");
            // A blank line separates the item title from the song title.
            radio.trackInfoTitle = streamInfo.getSongTitle().length() > 0
                    ? item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle() : item.getTitle();
            // Any non-zero status counts as online.
            String serverStatus = radio.getString(streamInfo.getOnlineStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // Five lines in order: online or offline, current with unique listeners, peak, max,
            // and bitrate, each filled through its string resource. For example, a status of 1
            // with 12 current and 9 unique listeners gives the online string, then the listeners
            // line filled with 12 and 9.
            radio.trackInfoShoutcast = serverStatus + lineSeparator + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + lineSeparator + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + lineSeparator + radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        } else {
            // Null or empty metadata keeps only the item title and leaves no status text.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream status carries no artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
