package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection implements ServiceConnection {
    final Radio103544 radio;

    RadioPlayerConnection(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder. Any other binder throws ClassCastException here.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        Radio103544.logPlaybackState();
        this.radio.refreshPlaybackUi();
        // Paused state is restored only when the player is paused on this screen's playlist.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getPlayerState() != PlayerState.Paused)) {
            Radio103544.restorePausedState(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist currentPlaylist = this.radio.audioService.getPlaylist();
            // An empty player adopts this playlist. If the player already holds a different one,
            // this screen takes the player's list and points the adapter at it.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.load();
                this.radio.audioService.setPlaylistName(Radio103544.getPlaylistName());
            } else if (this.radio.playlist.differsFrom(currentPlaylist)) {
                this.radio.playlist = currentPlaylist;
                this.radio.audioService.load();
                this.radio.audioService.setPlaylistName(Radio103544.getPlaylistName());
                Radio103544.getPlaylistName();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }
            Radio103544.getPlaylistName();
            // Playback and track info are restored only after the playlists are reconciled.
            if (this.radio.restoringPlayback) {
                Radio103544.restorePlaybackState(this.radio);
                Radio103544.restoreTrackInfo(this.radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
