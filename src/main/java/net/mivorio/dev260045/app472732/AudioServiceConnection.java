package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection responsible for coordinating with the AudioService lifecycle.
 * 
 * The callbacks synchronize state between the activity and the playback service
 * whenever the service becomes available or is torn down.
 * 
 * Methods:
 *   onServiceConnected - adopts the service reference and applies pending sync data
 *   onServiceDisconnected - clears the binding flag when the service is lost
 */
final class AudioServiceConnection implements ServiceConnection {
    
    final Radio103532 $outer;
    
    AudioServiceConnection(Radio103532 outer) {
        $outer = outer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Expects a ServiceBinder that wraps an AudioService. Any other binder throws
        // ClassCastException here.
        $outer.audioService = (AudioService) ((ServiceBinder) service).getService();
        $outer.serviceBound = true;
        
        $outer.updateNowPlaying();
        
        // A paused player shows as paused, with the time blinking, only if it is playing this
        // activity's playlist.
        if($outer.audioService != null) {
            if($outer.isPlayingThisPlaylist()) {
                if($outer.audioService.getState() == PlayerState.Paused) {
                    $outer.positionTicker.startBlinking();
                }
            }
        }
        
        if($outer.playlist != null && $outer.audioService != null) {
            Playlist existing = $outer.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist, and the
            // service gets the play mode.
            if(existing == null || existing.size() == 0) {
                $outer.audioService.setPlaylist($outer.playlist);
                $outer.audioService.notifyPlaylistChanged();
                $outer.audioService.setPlaybackMode($outer.sourceType);
            }
            else if($outer.playlist.isSamePlaylist(existing)) {
                $outer.playlist = existing;
                $outer.audioService.notifyPlaylistChanged();
                $outer.audioService.setPlaybackMode($outer.sourceType);
                
                PlaybackMode key = $outer.sourceType;
                PlaylistAdapter adapter = (PlaylistAdapter) $outer.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(existing);
                }
            }
            
            PlaybackMode key = $outer.sourceType;
            // A pending sync is applied only after the playlist is settled above, and only when
            // both the playlist and the service are present.
            if($outer.awaitingPlaylistSync) {
                $outer.refreshList($outer.getListView());
                $outer.startCacheSync();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        $outer.serviceBound = false;
    }
}
