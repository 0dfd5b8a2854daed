package net.mivorio.dev260045.app472732;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and stream status
 * are always cleared.
 */
final class ClearMetadataRunnable
  implements Runnable
{
  ClearMetadataRunnable(Radio103571 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Radio103571.clearLoadingState(radio);
    Radio103571.refreshTrackInfoViews(radio);
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.streamStatus = "";
    radio.trackDescription = item.getDescription();
    Radio103571.bindTrackInfoViews(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio103571 radio;
  final AudioItem item;
}
