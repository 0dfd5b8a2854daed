package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the service connects or disconnects.
 * This is where the application's connection to the AudioCacheService is started.
 */
final class CacheServiceConnection10 implements ServiceConnection {

    final Radio103630 radio;

    CacheServiceConnection10(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService.
        radio.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        radio.cacheServiceBound = true;
        // Load the item cache.
        radio.cacheService.loadCache("Radio103630_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        // The service reference is released.
        radio.cacheService = null;
    }

}
