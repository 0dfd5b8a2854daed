/*
 * Binds Radio103621 to its AudioService and reconciles playlists on connect. A matching non-empty
 * service playlist replaces the activity's own and is handed to the list adapter. A null or empty
 * one is filled from the activity. In both cases the service's play mode is taken from the
 * activity's getPlaybackMode. After reconciling, a set needsSync triggers a list refresh and a
 * cache sync, so cache states are recomputed against the newly bound service. Disconnection clears
 * only serviceBound.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionTwo implements ServiceConnection
{
    final Radio103621 activity;
    
    AudioServiceConnectionTwo(final Radio103621 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshPlaybackUi();
        // Playback paused on this activity's playlist shows as paused on connect: the time blinks.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
            // The blinking is started through the activity's progressTimer rather than a method on
            // the activity.
            this.activity.progressTimer.startBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A different non-empty service playlist is left as it is: neither the playlist
                // nor the play mode is changed.
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // From here on the activity and the adapter share the service's Playlist
                    // object.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setPlaybackMode(this.activity.getPlaybackMode());
                    this.activity.getPlaybackMode();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // A null or empty service playlist takes the activity's playlist and the screen's
                // play mode.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setPlaybackMode(this.activity.getPlaybackMode());
            }
            this.activity.getPlaybackMode();
            // This is reached only when a playlist and a service both exist. It runs after
            // reconciliation, so the sync sees the playlist the service now holds.
            if (this.activity.needsSync) {
                this.activity.refreshList(this.activity.getListView());
                this.activity.startCacheSync();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // The audioService reference survives the disconnect; only the flag records it.
        this.activity.serviceBound = false;
    }
}
