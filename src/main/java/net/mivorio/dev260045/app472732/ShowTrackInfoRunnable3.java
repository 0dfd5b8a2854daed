/*
 * Shows the track-info dialog for an item without any metadata lookup. It closes dialog 3, clears
 * the pending item and task, fills the fields with only the item title and description, resets
 * scrollY, and opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

/**
 * Shows track information.
 */
final class ShowTrackInfoRunnable3 implements Runnable {

    final Radio103630 radio;
    final AudioItem item;

    ShowTrackInfoRunnable3(Radio103630 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dismiss the loading dialog
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // With infoTask null, the cancel listener for dialog 3 has no task left to cancel.
        radio.infoTask = null;
        // Empty track metadata
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Format track description
        radio.scrollY = 0;
        // Show track information
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }


}
