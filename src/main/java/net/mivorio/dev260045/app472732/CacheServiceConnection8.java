/*
 * Binds Radio103617 to its AudioCacheService. On connect it stores the service, sets cacheBound
 * and has the service load its cache from the file Radio103617_cache.dat. On disconnect it clears
 * both the flag and the reference.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Radio103617 activity;

    CacheServiceConnection8(final Radio103617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cache sync task skips all work while cacheService is null, so setting it here is
        // what enables later syncs.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheBound = true;
        // The load happens at every connection, so a rebind reloads the same file.
        this.activity.cacheService.loadCache("Radio103617_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.cacheBound = false;
        // cacheBound is cleared before the service is dropped.
        this.activity.cacheService = null;
    }
}
