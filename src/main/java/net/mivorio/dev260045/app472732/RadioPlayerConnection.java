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
        this.radio.refreshPlaybackUi();
        // Paused state shows, with the time blinking, only when the player is paused on this
        // screen's playlist.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getState() != PlayerState.Paused)) {
            this.radio.progressHelper.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist currentPlaylist = this.radio.audioService.getPlaylist();
            // An empty player adopts this playlist. If the player already holds this same playlist,
            // this screen takes the player's list and points the adapter at it, and the player gets
            // the play mode again.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setPlaybackMode(this.radio.getPlaybackMode());
            } else if (this.radio.playlist.isSamePlaylist(currentPlaylist)) {
                this.radio.playlist = currentPlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setPlaybackMode(this.radio.getPlaybackMode());
                this.radio.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }
            this.radio.getPlaybackMode();
            // The pending list refresh and cache sync run only after the playlists are reconciled.
            if (this.radio.restoringPlayback) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.startCacheSync();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
