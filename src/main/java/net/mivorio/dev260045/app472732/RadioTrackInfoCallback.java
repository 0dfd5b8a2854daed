/*
 * Takes loaded tag info for an item on Radio103540. It closes dialog 3 and the refresh progress,
 * fills title and description from the item and artist, album and year from the TrackInfo, then
 * marks the info as shown and opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class RadioTrackInfoCallback implements TrackInfoListener {
    final Radio103540 radio;
    final AudioItem item;

    RadioTrackInfoCallback(Radio103540 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result sets the three fields to empty strings, so values from a previous track
        // are not kept.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        Radio103540.resetTrackInfo(this.radio);
        this.radio.showDialog(2);
    }
}
