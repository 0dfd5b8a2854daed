/*
 * Gives Radio103528 its AudioCacheService when binding completes and clears it when the service is
 * lost. The activity's audioCacheService field is therefore non-null only while connected, and
 * each connect also reloads the cache file.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks of Radio103528 for the AudioCacheService.
 * 
 * Methods:
 *   onServiceConnected - obtains the cache service and loads the cache file
 *   onServiceDisconnected - drops the cache service when it is lost
 */
final class Radio103528AudioCacheConnection implements ServiceConnection {
    
    final Radio103528 radio;
    
    Radio103528AudioCacheConnection(Radio103528 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Expects a ServiceBinder that wraps an AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        
        // The cache file name is fixed, and the file is loaded again on every connect.
        radio.audioCacheService.loadCache("Radio103528_cache.dat");
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Activity code must null-check audioCacheService, since losing the service process clears
        // it here.
        radio.audioCacheService = null;
    }
}
