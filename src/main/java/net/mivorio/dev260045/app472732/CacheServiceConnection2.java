/*
 * Tracks the cache service binding for a Radio103548. On connect it stores the service, sets
 * cacheServiceBound, loads "Radio103548_cache.dat" and calls getPlaybackMode. On disconnect it
 * clears both fields before calling getPlaybackMode again.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio103548 radio;

    CacheServiceConnection2(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that holds an AudioCacheService, or the cast throws
        // ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;

        radio.cacheService.loadCache("Radio103548_cache.dat");
        radio.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheService = null;
        radio.getPlaybackMode();
    }
}
