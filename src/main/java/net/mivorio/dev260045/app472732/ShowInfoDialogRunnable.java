/*
 * Shows dialog 2 using only the item's own data. It drops the pending item and task and removes
 * dialog 3. Title and description come from the item, while artist, album, year and shoutcast text
 * are blanked. The scroll offset is reset and showingTrackInfo is set.
 */
package net.mivorio.dev260045.app472732;

final class ShowInfoDialogRunnable implements Runnable {
    final AudioItem item;
    final Radio103617 activity;

    ShowInfoDialogRunnable(final Radio103617 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        // This only forgets the task reference; unlike the cancel listener, it does not cancel
        // anything.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
