/*
 * Receives the loaded TrackInfo for one AudioItem, copies it into the track-info fields of a
 * Radio103634, then shows dialog 2. It first removes dialog 3 and clears pendingTrackItem. If
 * trackinfo is null, artist, album and year become empty strings. The title and description always
 * come from the item. The shoutcast text is emptied, the scroll offset goes back to 0, and
 * infoTask is cleared before the dialog is shown.
 */
package net.mivorio.dev260045.app472732;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            TrackInfoListener, Radio103634, AudioItem, TrackInfo

final class ItemMetadataCallback
    implements TrackInfoListener
{

    ItemMetadataCallback(Radio103634 radio103634, AudioItem item)
    {
        radio = radio103634;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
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
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }

    final Radio103634 radio;
    final AudioItem item;
}
