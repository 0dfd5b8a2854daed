/*
 * Connects Radio103645 to the cache service and loads its fixed cache file on connect.
 * Disconnecting drops both the flag and the reference, so readers of audioCacheService must allow
 * null afterwards.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service to Radio103645 and loads the screen's cache file.
 */
final class Radio103645CacheServiceConnection implements ServiceConnection {

    final Radio103645 radio;

    Radio103645CacheServiceConnection(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.cacheFlag = true;
        // loadCache is called only after the reference and flag are set.
        radio.audioCacheService.loadCache("Radio103645_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.cacheFlag = false;
        radio.audioCacheService = null;
    }

}
