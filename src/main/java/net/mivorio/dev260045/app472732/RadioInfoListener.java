/*
 * Receives loaded track info for one item and shows it in Radio103536's info dialog. Dialog 3 and
 * the refresh indicator close first; the title and URI come from the item, and artist, album and
 * year from the result; then dialog 2 opens.
 */
package net.mivorio.dev260045.app472732;

final class RadioInfoListener
    implements TrackInfoListener
{

    final AudioItem item;
    final Radio103536 radio;

    RadioInfoListener(Radio103536 radio, AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        Radio103536.resetTrackInfo(radio);
        radio.showDialog(2);
    }
}
