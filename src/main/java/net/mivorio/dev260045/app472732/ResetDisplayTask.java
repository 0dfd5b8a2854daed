/*
 * Shows track info built from the item alone. It removes dialog 3, clears the fetching item and
 * the info task, sets title and description from the item, blanks artist, album, year and stream
 * status, then opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class ResetDisplayTask implements Runnable {

    final Radio103605 radio;
    final AudioItem item;

    ResetDisplayTask(Radio103605 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio103605.clearGettingTrackInfoItem(radio);
        // Unlike the metadata handlers, clearInfoTask runs here before the fields are filled.
        Radio103605.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103605.resetTrackInfoScrollY(radio);
        // showingTrackInfo is set before showDialog(2), in the same order the metadata handlers
        // use.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
