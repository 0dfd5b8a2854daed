/*
 * Applies the playlist manager's broadcasts to the radio list activity. After a load or an
 * expansion it takes the manager's static current playlist, forces repeat off, reapplies the
 * activity's playlist mode, hands the list to the service through syncServicePlaylist and redraws
 * the list; a load also saves the list and may restart the paused-time blink. A failed load
 * triggers an expansion, and the end of an expansion or an expansion error hides the refresh
 * spinner. Other actions, such as PLAYLIST_SAVED, which the activity also registers for, pass
 * through with no effect.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio103630$PlaylistManagerReceiver extends BroadcastReceiver {
  public Radio103630$PlaylistManagerReceiver(Radio103630 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean isServicePlaylist;
    String action = intent.getAction();
    if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // This is computed before the playlist field is replaced. It is true when the service has no
      // list, or when its list is the same as the one being replaced.
      isServicePlaylist = this.activity.audioService != null
              && (this.activity.audioService.getPlaylist() == null
              || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
      // Repeat always restarts at OFF for a freshly loaded list, while the playlist mode carries
      // over from getPlaylistMode.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode mode = this.activity.getPlaylistMode();
      Playlist newPlaylist = Radio103630_PlaylistManager.getCurrentPlaylist();
      // If the manager has no current playlist, the activity keeps its old list and nothing else
      // in this branch runs.
      if (newPlaylist != null) {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(mode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        ListView listView = this.activity.getListView();
        this.activity.refreshList(listView);
        // Only the load path saves here; the expansion request already asks the manager to save
        // afterwards.
        this.activity.savePlaylist();
        // audioService is never null when this flag is true, because the flag's first test
        // requires it.
        if (isServicePlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.notifyPlaylistChanged();
        }
        this.activity.updateNowPlaying();
        if (this.activity.audioService != null && this.activity.isServicePlayingList()
                && this.activity.audioService.getState() == PlayerState.Paused) {
          if (this.activity.progressTimer != null) {
            this.activity.progressTimer.startBlinking();
          }
        }
      }
    } else if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
      // A playlist that could not be loaded is rebuilt by asking the manager to expand it.
      this.activity.expandPlaylist();
    } else if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      isServicePlaylist = this.activity.audioService != null
              && (this.activity.audioService.getPlaylist() == null
              || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode mode = this.activity.getPlaylistMode();
      Playlist newPlaylist = Radio103630_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(mode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        ListView listView = this.activity.getListView();
        this.activity.refreshList(listView);
        if (isServicePlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.notifyPlaylistChanged();
        }
      }
      // This runs even when no playlist came back, so an ended expansion always takes the spinner
      // down.
      this.activity.hideRefreshing();
    } else if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra(
              "net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws for a status name that isn't a PlaylistStatus constant; only
        // ERROR_EXPANDING is acted on.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            this.activity.hideRefreshing();
            break;
          default:
            break;
        }
      }
    }
  }

  final Radio103630 activity;
}
