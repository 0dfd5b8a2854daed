/*
 * Runnable bound to one item. It closes dialog 3 and overwrites every track info field of the
 * activity before showing dialog 2, so no tag or stream text from an earlier lookup carries over.
 */
package net.mivorio.dev260045.app472732;

/**
 * Opens Radio103601's track info dialog with only the item's title and description, when its
 * asset could not be opened for reading.
 */
final class ItemErrorRunnable implements Runnable {

    final Radio103601 radio;
    final AudioItem item;

    ItemErrorRunnable(Radio103601 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Both pending references are dropped, so the lookup counts as finished.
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
