/*
 * Shows track info from the item alone: it removes dialog 3, clears the pending item and task,
 * takes title and detail from the item, blanks the other fields and resets the scroll offset to 0.
 * It calls showDialog(2) only after all fields are set.
 */
package net.mivorio.dev260045.app472732;

final class ShowTrackInfoTask
implements Runnable
{

    ShowTrackInfoTask(Radio103621 radio103621, AudioItem item)
    {
        radio = radio103621;
        this.item = item;
    }

    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetail = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio103621 radio;
}
