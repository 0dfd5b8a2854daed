/*
 * Listener tied to one Radio103645 item. Once tags arrive, it closes dialog 3, drops the pending
 * item and task, and fills the title, tag and description fields. It then resets the scroll and
 * opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

/**
 * Receives the tags of a bundled asset or a file for Radio103645's track info dialog and shows
 * them.
 */
final class LocalCallback implements TrackInfoListener {

    final Radio103645 radio;
    final AudioItem item;

    LocalCallback(Radio103645 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        // Dropped first, so the lookup is no longer pending when the dialog opens.
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Without tags artist, album and year are blank rather than null.
        radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // Tags hold no stream status, so earlier Shoutcast text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

}
