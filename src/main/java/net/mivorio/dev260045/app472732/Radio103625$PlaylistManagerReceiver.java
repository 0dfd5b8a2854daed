/*
 * Applies results from Radio103625_PlaylistManager to the activity. On a loaded or expanded
 * playlist, it takes the manager's current playlist, reapplies the repeat and playlist modes, and
 * syncs the playlist into the audio service. It then refreshes the list and hands the playlist to
 * the service when the service had no playlist or the same one. A playlist that could not be
 * loaded triggers expandPlaylist(), and an expansion error hides the refresh progress.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103625$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103625 radio;

    public Radio103625$PlaylistManagerReceiver(Radio103625 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isPlayingPlaylistInArchive;

        String action = intent.getAction();
        if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so the comparison is against the
            // playlist the activity showed until now. A service without a playlist counts as a
            // match.
            isPlayingPlaylistInArchive = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // getRepeatMode() returns OFF, so each loaded or expanded playlist starts with repeat
            // off whatever is stored under REPEAT_MODE.
            RepeatMode repeatMode = Radio103625.getRepeatMode();
            PlaylistMode mode = radio.getPlaylistMode();
            // A null current playlist leaves the activity unchanged for this broadcast.
            Playlist playlist = Radio103625_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                Radio103625.syncPlaylist(radio, radio.playlist);
                Radio103625.refreshList(radio, radio.getListView());
                // Only the loaded branch calls savePlaylist(). The expanded branch below does not,
                // because expandPlaylist() already asks the manager for SAVE_AFTER_EXPANDING.
                radio.savePlaylist();
                if (isPlayingPlaylistInArchive) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                Radio103625.isSeekBarEnabled();
                Radio103625.isTimeDisplayEnabled();
                radio.updateNowPlaying();
                // if the service is paused, blink the time
                if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                        radio.audioService.getState() == PlayerState.Paused) {
                    Radio103625.startTimeBlink(radio);
                }
                Radio103625.isAudioCacheEnabled();
            }

        } else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With nothing to load, expansion starts a new request whose answer comes back as
            // PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            isPlayingPlaylistInArchive = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = Radio103625.getRepeatMode();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio103625_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                Radio103625.syncPlaylist(radio, radio.playlist);
                Radio103625.refreshList(radio, radio.getListView());
                if (isPlayingPlaylistInArchive) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                Radio103625.isAudioCacheEnabled();
            }
            // Progress is hidden even when the manager has no current playlist. This ends the
            // indicator that expandPlaylist() showed.
            radio.hideRefreshProgress();
        } else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // nothing to do when the playlist is saved
        } else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateValue =
                    intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
            PlaylistStatus state = parseStatus(stateValue);
            // Only ERROR_EXPANDING has an effect. Other statuses, and a missing or unknown status
            // string, are ignored.
            if (state != null) {
                switch (state) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same null-and-unknown-safe lookup as the player state parser, applied to PlaylistStatus
     * names.
     */
    private static PlaylistStatus parseStatus(String value) {
        if (value == null) {
            return null;
        }
        try {
            return PlaylistStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
