/*
 * Binds the cache service for Radio103544. On connect it stores the service, marks it connected,
 * loads the named cache file and then calls getPlaybackMode. On disconnect it clears both fields
 * before making the same call.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection2 implements ServiceConnection {
    final Radio103544 radio;

    RadioCacheConnection2(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceConnected = true;
        this.radio.cacheService.loadCache("Radio103544_cache.dat");
        this.radio.getPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceConnected = false;
        // Clearing the reference matters because RadioCacheUpdateTask2 skips its work when
        // cacheService is null.
        this.radio.cacheService = null;
        this.radio.getPlaybackMode();
    }
}
