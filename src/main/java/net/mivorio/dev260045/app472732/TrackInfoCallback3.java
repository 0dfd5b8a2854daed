package net.mivorio.dev260045.app472732;

/**
 * Receives a track-info lookup result and fills Radio103621's track-info fields before showing
 * dialog 2. Title and detail always come from the item, while a null result leaves artist, album
 * and year empty.
 */
final class TrackInfoCallback3
implements TrackInfoListener
{

    TrackInfoCallback3(Radio103621 radio103621, AudioItem item)
    {
        radio = radio103621;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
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
        radio.trackInfoDetail = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task reference is cleared only after the fields are filled, just before
        // showDialog(2).
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio103621 radio;
}
