package net.mivorio.dev260045.app472732;

/**
 * Posted when Radio103645 cannot open a bundled asset to read its tags: the track info dialog
 * shows the item's title and description alone.
 */
final class TrackInfoErrorNotifier implements Runnable {

    final Radio103645 radio;
    final AudioItem item;

    TrackInfoErrorNotifier(Radio103645 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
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
