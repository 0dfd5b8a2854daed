package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection of Radio103528 to the AudioService.
 * 
 * Methods:
 *   onServiceConnected - adopts the service reference, shows its state and hands over the playlist
 *   onServiceDisconnected - clears the binding flag when the service is lost
 */
final class Radio103528AudioServiceConnection implements ServiceConnection {
    
    final Radio103528 $outer;
    
    Radio103528AudioServiceConnection(Radio103528 outer) {
        $outer = outer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Expects a ServiceBinder that wraps an AudioService.
        $outer.audioService = (AudioService) ((ServiceBinder) service).getService();
        $outer.serviceBound = true;
        
        $outer.refreshPlaybackState();
        
        // A player paused on this activity's playlist shows as paused: the time blinks.
        if($outer.isPlayingPlaylist() && $outer.audioService.getState() == PlayerState.Paused) {
            $outer.progressHelper.startBlinking();
        }
        
        if($outer.playlist != null) {
            Playlist existing = $outer.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist; the
            // same playlist is adopted from the service, so both share one instance.
            if(existing == null || existing.size() == 0) {
                $outer.audioService.setPlaylist($outer.playlist);
                $outer.audioService.notifyPlaylistChanged();
            }
            else if($outer.playlist.isSamePlaylist(existing)) {
                $outer.playlist = existing;
                $outer.updatePlaylistView($outer.getListView());
            }
            $outer.audioService.setPlaybackMode($outer.sourceType);
            
            if($outer.needsPlaylistSync) {
                $outer.updatePlaylistView($outer.getListView());
                $outer.startCacheSync();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        $outer.serviceBound = false;
    }
}
