/*
 * Shows dialog 2 with only the item's title and description. Before that it removes dialog 3,
 * hides refresh progress and calls resetTrackInfo. Artist, album, year and status text are
 * emptied, the scroll position returns to 0, and the info is marked as shown.
 */
package net.mivorio.dev260045.app472732;

// ---- Show track info ----
final class TrackInfoRunnable implements Runnable {
    final Radio103548 radio;
    final AudioItem item;

    TrackInfoRunnable(Radio103548 radio, AudioItem trackItem) {
        this.radio = radio;
        this.item = trackItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.resetTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
