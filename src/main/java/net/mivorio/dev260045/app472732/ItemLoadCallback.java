/*
 * TrackInfoListener bound to one item. When the tag read completes, it closes dialog 3 and clears
 * the pending item and task. It takes the title and description from the item and the three tag
 * fields from trackInfo, then shows dialog 2.
 */
package net.mivorio.dev260045.app472732;

/**
 * Fills Radio103601's track info fields from an asset's or a file's tags and opens the track info
 * dialog.
 */
final class ItemLoadCallback implements TrackInfoListener {

    final Radio103601 radio;
    final AudioItem item;

    ItemLoadCallback(Radio103601 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Without tags, artist, album and year stay blank.
        radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // Tags carry no stream status, so any earlier Shoutcast text is wiped.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
