/*
 * Receives stream metadata for one AudioItem, fills the track info fields of a Radio103552, then
 * shows dialog 2. It first removes dialog 3 and clears the track info task. Then it builds the
 * title and a status block from the metadata, empties artist, album and year, and takes the
 * description from the item. It calls prepareTrackInfo before marking the info as shown, so the
 * dialog opens on the filled fields.
 */
package net.mivorio.dev260045.app472732;

final class Radio103552MetadataResultHandler implements StreamMetadataListener {
    final Radio103552 radio;
    final AudioItem item;

    Radio103552MetadataResultHandler(Radio103552 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // A null result or the shared empty instance, compared by reference, gives just the item
        // title and an empty status block.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "A" and song title "B" give "A", two line separators, then "B",
            // leaving a blank line between them. An empty song title keeps the item title alone.
            if (metadata.getSongTitle().length() > 0) {
                StringBuilder titleBuilder = new StringBuilder();
                titleBuilder.append(item.getTitle());
                titleBuilder.append(lineSeparator);
                titleBuilder.append(lineSeparator);
                titleBuilder.append(metadata.getSongTitle());
                radio.trackInfoTitle = titleBuilder.toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            int status = metadata.getOnlineStatus();
            StringBuilder detailBuilder = new StringBuilder();
            // Any non-zero online status counts as online.
            if (status != 0) {
                detailBuilder.append(radio.getString(R.string.metadata_status_online));
            } else {
                detailBuilder.append(radio.getString(R.string.metadata_status_offline));
            }
            detailBuilder.append(lineSeparator);
            // The block has five lines: status, current with unique listeners, peak, max and
            // bitrate. They are joined by the platform line separator, with none after the last.
            detailBuilder.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            detailBuilder.append(lineSeparator);
            detailBuilder.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            detailBuilder.append(lineSeparator);
            detailBuilder.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            detailBuilder.append(lineSeparator);
            detailBuilder.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = detailBuilder.toString();
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
