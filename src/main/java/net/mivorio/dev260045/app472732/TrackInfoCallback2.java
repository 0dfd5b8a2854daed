/*
 * Fills the Radio103548 track info fields from a loaded TrackInfo for one AudioItem and shows
 * dialog 2, after removing dialog 3 and hiding refresh progress. Title and description come from
 * the item. Artist, album and year come from trackInfo, or are empty when it is null. Status text
 * is empty and the scroll position resets to 0.
 */
package net.mivorio.dev260045.app472732;

// ---- Track info listener ----
final class TrackInfoCallback2 implements TrackInfoListener {
    final Radio103548 radio;
    final AudioItem item;

    TrackInfoCallback2(Radio103548 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(2);
    }
}
