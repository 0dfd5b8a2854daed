package net.mivorio.dev260045.app472732;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and stream status
 * are always cleared.
 */
final class ResetMetadataRunnable
  implements Runnable
{
  ResetMetadataRunnable(Radio103577 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Radio103577.clearLoadingState(radio);
    Radio103577.refreshTrackInfoViews(radio);
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.streamStatus = "";
    radio.trackDescription = item.getDescription();
    Radio103577.bindTrackInfoViews(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio103577 radio;
  final AudioItem item;
}
