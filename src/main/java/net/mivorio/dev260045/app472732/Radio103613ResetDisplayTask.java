/*
 * Shows track info built from the item alone. It removes dialog 3, clears the pending item and the
 * track-info task, sets the title and description from the item, blanks every other field, then
 * opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class Radio103613ResetDisplayTask implements Runnable {

    final Radio103613 radio;
    final AudioItem item;

    Radio103613ResetDisplayTask(Radio103613 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio103613.clearPendingInfoItem(radio);
        // Unlike the metadata handlers, clearTrackInfoTask runs here before the fields are filled.
        Radio103613.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103613.resetTrackInfoScroll(radio);
        // showingTrackInfo is set before showDialog(2), matching the order used by the metadata
        // handlers.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
