/*
 * Turns stream metadata for an item into Radio103617's track-info fields, removes dialog 3 and
 * shows dialog 2. A null or empty result keeps the item's title and leaves no stream text.
 * Otherwise the song title is appended to the item title after a blank line, and the online state,
 * listener counts and bitrate are joined line by line into trackInfoShoutcast. Artist, album and
 * year are always cleared.
 */
package net.mivorio.dev260045.app472732;

final class MetadataResultCallback implements StreamMetadataListener {
    final AudioItem item;
    final Radio103617 activity;

    MetadataResultCallback(final Radio103617 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(final StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        // The comparison is by identity with StreamMetadata.empty(), so only that exact instance
        // counts as empty.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        else {
            // Lines are split with the platform separator. For example, title T and song S give T,
            // separator, separator, S: a blank line between them.
            final String property = System.getProperty("line.separator");
            final String songTitle = streamMetadata.getSongTitle();
            // An empty song title leaves just the item title.
            if (songTitle.length() <= 0) {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            else {
                this.activity.trackInfoTitle = this.item.getTitle() + property + property + songTitle;
            }
            String status;
            // Any nonzero online status counts as online.
            if (streamMetadata.getOnlineStatus() != 0) {
                status = this.activity.getString(R.string.metadata_status_online);
            }
            else {
                status = this.activity.getString(R.string.metadata_status_offline);
            }
            // This builds five lines in order: status, current with unique listeners, peak,
            // maximum, and bitrate, each from a formatted string resource.
            this.activity.trackInfoShoutcast = status + property + this.activity.getString(R.string.metadata_current_listeners, new Object[] { streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners() }) + property + this.activity.getString(R.string.metadata_peak_listeners, new Object[] { streamMetadata.getPeakListeners() }) + property + this.activity.getString(R.string.metadata_max_listeners, new Object[] { streamMetadata.getMaxListeners() }) + property + this.activity.getString(R.string.metadata_bitrate, new Object[] { streamMetadata.getBitrate() });
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset so the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
