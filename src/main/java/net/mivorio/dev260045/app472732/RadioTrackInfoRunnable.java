/*
 * Fills the track-info fields of Radio103540 from the item alone, with artist, album, year and the
 * stream summary emptied. It then marks the info as shown and opens dialog 2 after closing dialog
 * 3 and the refresh progress.
 */
package net.mivorio.dev260045.app472732;

final class RadioTrackInfoRunnable implements Runnable {
    final Radio103540 radio;
    final AudioItem item;

    RadioTrackInfoRunnable(Radio103540 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        Radio103540.resetTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Resetting to 0 makes RadioScrollRunnable scroll the new dialog to its top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
