/*
 * Installs the playlist produced by the playlist manager into the Radio103601 activity. The
 * manager hands that playlist over through its static getCurrentPlaylist, not in the intent. On
 * LOADED or EXPANDED the activity's playlist is replaced, repeat is set to off and the saved
 * shuffle mode is reapplied. The service is then synced, the list rebound, and playback moved to
 * the new instance if the service was on the old one. NOT_LOADED starts an expansion, and an
 * expansion error hides the refresh spinner.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103601$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103601 radio;

    public Radio103601$PlaylistManagerReceiver( final Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive( final Context context,  final Intent intent) {
        final String action = intent.getAction();
        if ("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            // This is worked out before the playlist field is replaced, so it compares the service
            // with the old playlist. It is also true when the bound service has no playlist at
            // all.
            boolean wasPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            repeatMode = RepeatMode.OFF;
            playlistMode = radio.getPlaylistMode();

            // Copy over play settings
            Playlist loadedPlaylist = Radio103601_PlaylistManager.getCurrentPlaylist();
            // With no playlist from the manager, the activity keeps its current playlist and list.
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Load or create the list adapter now that we've got a playlist
                radio.syncPlayerPlaylist(radio.playlist);
                // syncPlayerPlaylist runs before binding, so the current index already points at
                // the service's track when the adapter draws the list.
                radio.bindList(radio.getListView());
                // Only the LOADED path saves here; the expansion request already asks the manager
                // to save after expanding.
                radio.savePlaylist();

                // If it was playing, keep on playing
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }

                // Update playback UI (current track, time slider, etc.)
                radio.updatePlaybackUi();
                // A paused service gets its time display blinking, matching the Paused case of the
                // audio receiver.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService.getState() == PlayerState.Paused) {
                        radio.startTimeBlink();
                    }
                }
            }
        } else if ("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so expansion from the resource arrays starts; it answers
            // with PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else if ("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            // Copy over play settings
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist loadedPlaylist = Radio103601_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Load or create the list adapter now that we've got a playlist
                radio.syncPlayerPlaylist(radio.playlist);
                radio.bindList(radio.getListView());

                // If it was playing, keep on playing
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when the manager supplied no playlist.
            radio.hideRefreshing();

        } else if ("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must name a PlaylistStatus constant, or valueOf throws; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus plStatus = PlaylistStatus.valueOf(status);
                switch (plStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
};
