/*
 * Callback for stream metadata about one item. It removes dialog 3, clears the pending item, fills
 * the track-info fields and opens dialog 2. With metadata, the title gets the song title appended
 * when one exists. The extra field then lists online status, current and unique listeners, peak
 * listeners, maximum listeners and bitrate on separate lines. Null or empty metadata leaves only
 * the item title and a blank extra field.
 */
package net.mivorio.dev260045.app472732;

final class Radio103613StreamInfoHandler implements StreamMetadataListener {

    final Radio103613 radio;
    final AudioItem item;

    Radio103613StreamInfoHandler(Radio103613 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata streamInfo) {
        radio.removeDialog(3);
        Radio103613.clearPendingInfoItem(radio);
        // Emptiness is tested by identity against StreamMetadata.empty(), so only that exact
        // instance counts as empty.
        if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // For example, a station title and a song title give the station title, two line
                // separators, then the song title.
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            String serverStatus = streamInfo.getOnlineStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = serverStatus + lineSeparator + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + lineSeparator + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + lineSeparator + radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103613.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The track-info task is cleared only after every field is set, just before the dialog
        // opens.
        Radio103613.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
