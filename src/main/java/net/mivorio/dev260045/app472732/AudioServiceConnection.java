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
    
    final Radio103532 radio;
    
    AudioServiceConnection(Radio103532 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Expects a ServiceBinder that wraps an AudioService. Any other binder throws
        // ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        
        radio.updateNowPlaying();
        
        // A paused player shows as paused, with the time blinking, only if it is playing this
        // activity's playlist.
        if(radio.audioService != null) {
            if(radio.isPlayingThisPlaylist()) {
                if(radio.audioService.getState() == PlayerState.Paused) {
                    radio.positionTicker.startBlinking();
                }
            }
        }
        
        if(radio.playlist != null && radio.audioService != null) {
            Playlist existing = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist, and the
            // service gets the play mode.
            if(existing == null || existing.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
            }
            else if(radio.playlist.isSamePlaylist(existing)) {
                radio.playlist = existing;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
                
                PlaybackMode key = radio.sourceType;
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(existing);
                }
            }
            
            PlaybackMode key = radio.sourceType;
            // A pending sync is applied only after the playlist is settled above, and only when
            // both the playlist and the service are present.
            if(radio.awaitingPlaylistSync) {
                radio.refreshList(radio.getListView());
                radio.startCacheSync();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
