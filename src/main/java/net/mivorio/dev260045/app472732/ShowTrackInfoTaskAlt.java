package net.mivorio.dev260045.app472732;

/**
 * Shows track info from the item alone: it removes dialog 3, clears the pending item and task
 * through helpers, takes title and description from the item, blanks the other fields and resets
 * the scroll offset. It calls showDialog(2) only after all fields are set.
 */
final class ShowTrackInfoTaskAlt
implements Runnable
{

    ShowTrackInfoTaskAlt(Radio103625 radio103625, AudioItem item)
    {
        radio = radio103625;
        this.item = item;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Radio103625.clearTrackInfoItem(radio);
        Radio103625.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103625.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio103625 radio;
}
