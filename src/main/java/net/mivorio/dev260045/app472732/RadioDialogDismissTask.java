/*
 * Shows track info for one item using only its own data. It closes dialog 3 and the refresh
 * indicator, fills the title and URI, blanks the other fields and opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class RadioDialogDismissTask
    implements Runnable
{

    final AudioItem item;
    final Radio103536 radio;

    RadioDialogDismissTask(Radio103536 radio, AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // Here resetTrackInfo runs before the fields are filled, whereas the info and metadata
        // listeners call it after filling them.
        Radio103536.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
