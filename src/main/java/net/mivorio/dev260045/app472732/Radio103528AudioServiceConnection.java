/*
 * Wires Radio103528 to the AudioService when binding completes. It stores the service, refreshes
 * the shown playback state, resumes the paused blink, and reconciles the activity's playlist with
 * the service's. It then passes the activity's source type as the playback mode and, when a sync
 * is flagged, redraws the list and starts the cache sync.
 */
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
    
    final Radio103528 radio;
    
    Radio103528AudioServiceConnection(Radio103528 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Expects a ServiceBinder that wraps an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        // serviceBound follows the connection; onServiceDisconnected clears it but leaves
        // audioService set.
        radio.serviceBound = true;
        
        radio.refreshPlaybackState();
        
        // A player paused on this activity's playlist shows as paused: the time blinks.
        if(radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressHelper.startBlinking();
        }
        
        if(radio.playlist != null) {
            Playlist existing = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist; the
            // same playlist is adopted from the service, so both share one instance.
            if(existing == null || existing.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }
            else if(radio.playlist.isSamePlaylist(existing)) {
                radio.playlist = existing;
                radio.updatePlaylistView(radio.getListView());
            }
            // Runs in all three playlist cases, including when the service keeps a different
            // non-empty playlist.
            radio.audioService.setPlaybackMode(radio.sourceType);
            
            if(radio.needsPlaylistSync) {
                radio.updatePlaylistView(radio.getListView());
                radio.startCacheSync();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
