/*
 * Callback for loaded track tags. It removes dialog 3, clears the pending item, takes the title
 * and description from the item and takes artist, album and year from the tags. Those three are
 * blanked when no tags arrive, and the stream-status field is always blanked. The track-info task
 * is cleared last, before dialog 2 opens.
 */
package net.mivorio.dev260045.app472732;

final class Radio103613TrackInfoHandler implements TrackInfoListener {

    final Radio103613 radio;
    final AudioItem item;

    Radio103613TrackInfoHandler(Radio103613 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio103613.clearPendingInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103613.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio103613.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
