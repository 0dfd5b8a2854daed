package net.mivorio.dev260045.app472732;

/**
 * Removes dialog 3, clears the pending task and item, and opens dialog 2 for the item with only
 * its title and description. Artist, album, year and server status are set to empty strings rather
 * than null, and the scroll offset returns to the top.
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
    radio.trackInfoItem = null;
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio103571 radio;
  final AudioItem item;
}
