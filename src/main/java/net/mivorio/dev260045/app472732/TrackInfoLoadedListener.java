package net.mivorio.dev260045.app472732;

/**
 * Shows loaded track info for a Radio103571 item. It removes dialog 3, clears trackInfoItem and
 * trackInfoTask, fills the dialog fields from the item and the result, resets the scroll offset to
 * 0 and opens dialog 2.
 */
final class TrackInfoLoadedListener
  implements TrackInfoListener
{
  TrackInfoLoadedListener(Radio103571 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result still opens dialog 2, with empty strings for artist, album and year and no
    // error shown.
    if (trackInfo != null)
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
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
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }

  final Radio103571 radio;
  final AudioItem item;
}
