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
        
        $outer.refreshServiceState();
        $outer.updateNowPlaying();
        
        // A paused player is resumed only if it is playing this activity's playlist.
        if($outer.audioService != null) {
            if($outer.isPlayingThisPlaylist()) {
                if($outer.audioService.getState() == PlayerState.Paused) {
                    $outer.resumeFromPause();
                }
            }
        }
        
        if($outer.playlist != null && $outer.audioService != null) {
            Playlist existing = $outer.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist and key.
            if(existing == null || existing.size() == 0) {
                $outer.audioService.setPlaylist($outer.playlist);
                $outer.audioService.refreshPlaylist();
                $outer.audioService.setPlaylistKey($outer.getPlaylistKey());
            }
            else if($outer.playlist.hasSameItems(existing)) {
                $outer.playlist = existing;
                $outer.audioService.refreshPlaylist();
                $outer.audioService.setPlaylistKey($outer.getPlaylistKey());
                
                String key = $outer.getPlaylistKey();
                PlaylistAdapter adapter = (PlaylistAdapter) $outer.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(existing);
                }
            }
            
            String key = $outer.getPlaylistKey();
            // A pending sync is applied only after the playlist is settled above, and only when
            // both the playlist and the service are present.
            if($outer.awaitingPlaylistSync) {
                $outer.applyPendingSync();
                $outer.refreshAfterSync();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        $outer.serviceBound = false;
    }
}
