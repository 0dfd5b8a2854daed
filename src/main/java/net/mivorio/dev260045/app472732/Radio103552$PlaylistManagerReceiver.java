/*
 * Applies the playlist manager service's results to the station activity. A loaded or expanded
 * playlist is taken from the manager's static holder, given repeat mode OFF and the activity's
 * current playlist mode, passed to the audio service through syncServicePlaylist and shown in the
 * list. A failed load starts an expansion instead, and an ERROR broadcast with status
 * ERROR_EXPANDING only stops the refresh spinner. The loaded branch also saves the playlist and
 * restarts the paused-time blink, while the expanded branch hides the refresh progress whether or
 * not a playlist arrived.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103552$PlaylistManagerReceiver extends BroadcastReceiver {

   final Radio103552 activity;

   public Radio103552$PlaylistManagerReceiver(Radio103552 activity) {
      super();
      this.activity = activity;
   }

   @Override public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      if ("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_LOADED"
              .equals(action)) {

         // Stays true only with a bound service whose playlist is null or matches the activity's;
         // since && binds tighter than ||, a null service playlist keeps it true. It is computed
         // before activity.playlist is replaced, so it compares against the old list.
         boolean isSamePlaylist = true;
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
                                              && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
            isSamePlaylist = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.currentPlaylistMode();

         // A null playlist from the manager skips the whole update, so the list and the service
         // keep what they had.
         Playlist thePlaylist = Radio103552_PlaylistManager.getPlaylist();
         if (thePlaylist != null) {
            activity.playlist = thePlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateListView(activity.getListView());
            activity.savePlaylist();

            // audioService is non-null here because isSamePlaylist is only true with a bound
            // service; the service is handed the new playlist object and told it changed.
            if (isSamePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }

            activity.refreshPlaybackUi();

            // refreshPlaybackUi sets buttons and time but starts no blinking, so a paused player
            // would otherwise show a steady time after a reload.
            if (activity.audioService != null && activity.isPlayingPlaylist()
                && activity.audioService.getState() == PlayerState.Paused) {
               if (activity.progressTicker != null) {
                  activity.progressTicker.startBlinking();
               }
            }
         }
      } else if ("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
              .equals(action)) {
         // Falls back to expandPlaylist, which shows the refresh progress until PLAYLIST_EXPANDED
         // or an ERROR broadcast arrives.
         activity.expandPlaylist();

      } else if ("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
              .equals(action)) {

         // Same check as in the loaded branch, taken against the playlist held before this
         // expansion.
         boolean isSamePlaylist = true;
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
                                              && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
            isSamePlaylist = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.currentPlaylistMode();

         Playlist thePlaylist = Radio103552_PlaylistManager.getPlaylist();
         if (thePlaylist != null) {
            activity.playlist = thePlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateListView(activity.getListView());

            if (isSamePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
         }
         // Runs even when the manager's holder is empty, so the spinner started by expandPlaylist
         // ends on this broadcast either way.
         activity.hideRefreshProgress();

      } else if ("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_SAVED"
              .equals(action)) {

      } else if ("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.ERROR"
              .equals(action)) {
         String statusName = intent.getStringExtra(
                 "net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
         if (statusName != null) {

            // valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING has an
            // effect here.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);

            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;

               default:
                  break;
            }
         }
      }
   }
}
