/*
 * Reacts to the playlist manager's broadcasts for the screen it was built with. A loaded or
 * expanded playlist is taken from Radio103577_PlaylistManager.getCurrentPlaylist, given repeat
 * mode OFF and the saved play order, handed to the audio service through the screen's
 * handOverPlaylist and shown with refreshList. A failed load starts an expansion through
 * expandPlaylist, and an expansion that ends, either with PLAYLIST_EXPANDED or with
 * ERROR_EXPANDING, hides the refresh spinner. Only the load path also saves the list and refreshes
 * the now-playing display.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103577$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103577 activity;

    public Radio103577$PlaylistManagerReceiver(Radio103577 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared when the service should not be given the new list directly.
        boolean syncService = true;
        String action = intent.getAction();

        if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds tighter than ||, the flag is cleared when there is no service or
            // when the service holds a different, non-null playlist; a service with no playlist
            // still gets the new one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                syncService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaybackOrder();
            Playlist loaded = Radio103577_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(order);
                activity.handOverPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                if (syncService) {
                    // Reached only with syncService true, which the check above ties to
                    // audioService not being null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Ignore
        } else if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                syncService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaybackOrder();
            Playlist expanded = Radio103577_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(order);
                activity.handOverPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Hidden even when the manager hands back no playlist.
            activity.hideRefreshSpinner();
        } else if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.ERROR".equals(action)) {
            String name = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
            if (name != null) {
                // An unknown STATUS name makes valueOf throw; only ERROR_EXPANDING has any effect.
                final PlaylistStatus status = PlaylistStatus.valueOf(name);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
