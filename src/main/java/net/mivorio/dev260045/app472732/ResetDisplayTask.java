package net.mivorio.dev260045.app472732;

/**
 * Opens the track-info dialog with only the item's title and description, with every metadata
 * field blank.
 */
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
        Radio103605.access$4300(radio);
        // Unlike the metadata handlers, access$5100 runs here before the fields are filled.
        Radio103605.access$5100(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103605.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
