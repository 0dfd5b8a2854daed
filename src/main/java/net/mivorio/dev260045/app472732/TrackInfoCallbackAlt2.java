package net.mivorio.dev260045.app472732;

/**
 * Receives a track-info lookup result and fills Radio103625's track-info fields before showing
 * dialog 2. Title and description always come from the item, while a null result leaves artist,
 * album and year empty.
 */
final class TrackInfoCallbackAlt2
implements TrackInfoListener
{

    TrackInfoCallbackAlt2(Radio103625 radio103625, AudioItem item)
    {
        radio = radio103625;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio103625.clearTrackInfoItem(radio);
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
        Radio103625.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The info task is cleared only after the fields are filled, just before showDialog(2).
        Radio103625.clearInfoTask(radio);
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio103625 radio;
}
