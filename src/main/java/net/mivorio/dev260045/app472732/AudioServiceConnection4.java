/*
 * Binds Radio103617 to its AudioService and reconciles the two playlists on connect. The service
 * is stored, serviceBound is set and the playback UI refreshed. If the service already holds a
 * non-empty playlist that isSamePlaylist matches, the activity adopts the service's instance. A
 * null or empty service playlist is instead filled from the activity. A pending start request then
 * plays track 0 once. Disconnection only clears serviceBound and leaves the audioService reference
 * in place.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection
{
    final Radio103617 activity;
    
    AudioServiceConnection4(final Radio103617 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast expects the binder to be a ServiceBinder; any other IBinder throws
        // ClassCastException here.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        // Playback that is paused on this activity's playlist shows as paused: the time blinks.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that does not match is left untouched, and neither
                // side's play mode changes.
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // Swapping in the service's instance means the activity, the service and the
                    // adapter below all refer to one Playlist object.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setPlaybackMode(this.activity.sourceType);
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // A null or empty service playlist takes the activity's playlist and the play mode.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setPlaybackMode(this.activity.sourceType);
            }
            // Checked only when both a playlist and a service exist. It is cleared after
            // playTrack(0), so a later reconnection does not start track 0 again.
            if (this.activity.startPlaybackPending) {
                this.activity.playTrack(0);
                this.activity.startPlaybackPending = false;
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // audioService is not nulled, so code that tests it for null still sees the old service
        // after a disconnect.
        this.activity.serviceBound = false;
    }
}
