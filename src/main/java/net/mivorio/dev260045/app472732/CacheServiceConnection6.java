/*
 * Connects Radio103601 to the cache service. On connect it stores the service, marks it bound and
 * loads this screen's cache file. On disconnect it clears the bound flag and the playlist load
 * task.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio103601 to the cache service and loads its own cache file once connected.
 */
final class CacheServiceConnection6 implements ServiceConnection {

    final Radio103601 radio;

    CacheServiceConnection6(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        // Each activity class uses its own file name, so the caches do not mix.
        radio.audioCacheService.loadCache("Radio103601_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.playlistLoadTask = null;
    }
}
