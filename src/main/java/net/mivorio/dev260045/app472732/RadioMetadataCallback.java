/*
 * Turns received stream metadata into Radio103544's track-info fields, then opens dialog 2 after
 * removing dialog 3 and the refresh progress. Without usable metadata, only the item title is set
 * and the stream summary stays empty. Otherwise, the title gains the current song and
 * trackInfoShoutcast gets a status and listener summary.
 */
package net.mivorio.dev260045.app472732;

final class RadioMetadataCallback implements StreamMetadataListener {
    final Radio103544 radio;
    final AudioItem item;

    RadioMetadataCallback(Radio103544 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onStreamInfoReceived(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        // Null and the shared empty instance, compared by identity, both count as no metadata.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            // With a song title, the result is the item title, a blank line, then the song; a
            // station "X" playing "Y" gives X, separator, separator, Y. An empty song title leaves
            // just the item title.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            Radio103544 radio103544 = this.radio;
            StringBuilder sb = new StringBuilder();
            // Five lines joined by the platform separator: online or offline (any nonzero status
            // counts as online), current and unique listeners, peak, maximum, then bitrate.
            radio103544.trackInfoShoutcast = sb.append(metadata.getOnlineStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(nl).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(nl).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(nl).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(nl).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        Radio103544.resetTrackInfo(this.radio);
        this.radio.showDialog(2);
    }
}
