package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, adopts AudioService, resumes a paused session and syncs the playlist between
 * activity and service.
 */
final class AudioServiceConnectionTwo implements ServiceConnection
{
    final Radio103621 activity;
    
    AudioServiceConnectionTwo(final Radio103621 aRadio103621) {
        super();
        this.activity = aRadio103621;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        Radio103621.refreshServiceStatus();
        this.activity.refreshPlaybackUi();
        // Playback resumes only when the service is paused on this activity's playlist.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
            Radio103621.resumePlayback(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A matching non-empty service playlist wins. The activity and its adapter switch to
            // the service's instance. A non-matching one is left as it is.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setRepeatMode(Radio103621.currentRepeatValue());
                    Radio103621.currentRepeatValue();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // A null or empty service playlist takes the activity's playlist and the current
                // repeat mode.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setRepeatMode(Radio103621.currentRepeatValue());
            }
            Radio103621.currentRepeatValue();
            // The views are restored only after the playlist sync above, so they reflect the final
            // playlist.
            if (this.activity.needsSync) {
                Radio103621.restorePlaylistView(this.activity);
                Radio103621.restorePlaybackUi(this.activity);
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
