/*
 * Shows dialog 2 for an AudioItem without fetched track info. After removing dialog 3 and clearing
 * pendingTrackItem and infoTask, it takes the title and description from the item, empties artist,
 * album, year and shoutcast text, and scrolls to the top.
 */
package net.mivorio.dev260045.app472732;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103634, AudioItem

final class ItemMetadataUpdater
    implements Runnable
{

    ItemMetadataUpdater(Radio103634 radio103634, AudioItem item)
    {
        radio = radio103634;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.infoTask = null;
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

    final Radio103634 radio;
    final AudioItem item;
}
