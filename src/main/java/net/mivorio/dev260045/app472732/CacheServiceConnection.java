package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the AudioCacheService used by the activity.
 * 
 * Methods:
 *   onServiceConnected - obtains the cache service and loads the cache file
 *   onServiceDisconnected - resets cache tracking when the service is lost
 */
final class CacheServiceConnection implements ServiceConnection {
    
    final Radio103532 radio;
    
    CacheServiceConnection(Radio103532 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Expects a ServiceBinder that wraps an AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;
        
        // The cache file name is fixed, and the file is loaded again on every connect.
        radio.audioCacheService.loadCache("Radio103532_cache.dat");
    
        PlaybackMode key = radio.sourceType;
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Readiness and the activity's cache state are reset when the service is lost.
        radio.serviceReady = false;
        radio.audioCacheService = null;
        
        PlaybackMode key = radio.sourceType;
    }
}
