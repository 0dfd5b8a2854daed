/*
 * Handles loaded track info for one item of Radio103617: it removes dialog 3, fills the activity's
 * trackInfo fields and shows dialog 2. Artist, album and year come from the result, or become
 * empty strings when it is null. Title and description always come from the item, and the
 * shoutcast text is cleared.
 */
package net.mivorio.dev260045.app472732;

final class InfoResultCallback implements TrackInfoListener {
    final AudioItem item;
    final Radio103617 activity;

    InfoResultCallback(final Radio103617 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The saved scroll offset is reset so the new content starts at the top rather than at the
        // previous position.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Clearing the task reference marks the lookup finished, so the cancel listener no longer
        // finds a task to cancel.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
