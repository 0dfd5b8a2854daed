package net.mivorio.dev260045.app472732;

/**
 * Fills the track fields from a loaded TrackInfo and shows dialog 2, after removing dialog 3.
 */
final class MetadataLoadedListener
  implements TrackInfoListener
{
  MetadataLoadedListener(Radio103577 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    radio.removeDialog(3);
    Radio103577.clearLoadingState(radio);
    radio.trackTitle = item.getTitle();
    // A null result leaves artist, album and year as empty strings, never null.
    if (trackInfo != null)
    {
      radio.trackArtist = trackInfo.getArtist();
      radio.trackAlbum = trackInfo.getAlbum();
      radio.trackYear = trackInfo.getYear();
    } else
    {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }
    radio.streamStatus = "";
    radio.trackDescription = item.getDescription();
    Radio103577.bindTrackInfoViews(radio);
    radio.showingTrackInfo = true;
    Radio103577.refreshTrackInfoViews(radio);
    radio.showDialog(2);
  }

  final Radio103577 radio;
  final AudioItem item;
}
