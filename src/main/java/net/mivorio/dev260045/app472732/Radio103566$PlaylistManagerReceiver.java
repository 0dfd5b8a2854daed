/*
 * Reacts to the playlist manager's broadcasts for the radio activity. A loaded or expanded
 * playlist is taken from the manager's shared current playlist, installed in the activity, handed
 * to the audio service and shown in the list. A failed load falls back to expanding the playlist
 * from resources. The end of an expansion hides the refresh progress, whether it ends in
 * PLAYLIST_EXPANDED or in an ERROR_EXPANDING status. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103566$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103566 activity;

    public Radio103566$PlaylistManagerReceiver(Radio103566 frame) {
        activity = frame;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // The service takes the new playlist only if it has none or already plays this one
            boolean updateService =
                    (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().isSamePlaylist(
                                     activity.playlist));

            // A loaded playlist always starts with repeat off; only the shuffle or sequential mode
            // is carried over, and getPlaylistMode gives the saved preference priority.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // updateService was computed above, before this replacement, so it reflects the list
            // the activity showed until now. A null current playlist leaves everything untouched.
            Playlist playlistXX = Radio103566_PlaylistManager.getCurrentPlaylist();
            if (playlistXX != null) {
                activity.playlist = playlistXX;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist runs after activity.playlist is reassigned, so its
                // same-instance test compares against the new list; it also carries the service's
                // current track index and player state into it.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Only the load path saves here; the expand request sent by expandPlaylist carries
                // SAVE_AFTER_EXPANDING instead.
                activity.savePlaylist();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.updatePlayerUi();

                if ((activity.audioService != null) &&
                    (activity.isPlaybackActive())) {
                    // A paused service gets the blinking time display back, since updatePlayerUi
                    // only sets the text and the buttons.
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        activity.startTimeBlink();
                    }
                }
            }
        } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load builds the playlist from the resource arrays instead, and the answer
            // comes back as PLAYLIST_EXPANDED or as an ERROR.
            activity.expandPlaylist();
        } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as for a loaded playlist, without saving and without refreshing the
            // player controls.
            boolean updateService =
                    (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().isSamePlaylist(
                                     activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlistXX = Radio103566_PlaylistManager.getCurrentPlaylist();
            if (playlistXX != null) {
                activity.playlist = playlistXX;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // Runs whether or not a playlist arrived, so the spinner is cleared after every
            // expansion reply.
            activity.hideRefreshProgress();
        } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String playlistStatus =
                    intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");

            if (playlistStatus != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING leads to any action.
                PlaylistStatus status =
                        PlaylistStatus.valueOf(playlistStatus);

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
