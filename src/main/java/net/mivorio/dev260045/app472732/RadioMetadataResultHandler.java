/*
 * Fills the Radio103548 track info fields from stream metadata for one AudioItem, then shows
 * dialog 2. It first removes dialog 3 and hides the refresh progress. It builds the title and a
 * five-line status block, clears artist, album and year, and resets the saved scroll position to
 * 0. It then marks the info as shown and calls resetTrackInfo before showDialog.
 */
package net.mivorio.dev260045.app472732;

// ---- Metadata result handler ----
final class RadioMetadataResultHandler implements StreamMetadataListener {
    final Radio103548 radio;
    final AudioItem item;

    RadioMetadataResultHandler(Radio103548 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // Null or the shared empty metadata, compared by reference, gives just the item title and
        // no status text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Example: station "A" and song "B" give "A", a blank line, then "B".
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            // Any non-zero status reads as online. Each later line is preceded by the separator,
            // so the block has no trailing one.
            if (metadata.getOnlineStatus() != 0) {
                sb.append(radio.getString(R.string.metadata_status_online));
            } else {
                sb.append(radio.getString(R.string.metadata_status_offline));
            }
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = sb.toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(2);
    }
}
