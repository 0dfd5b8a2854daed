/*
 * Binds Radio103621 to its AudioCacheService, storing it and loading the cache from
 * Radio103621_cache.dat on connect. The connected state is tracked in playbackActive. Both
 * callbacks end with a call to getPlaybackMode.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection
{
    final Radio103621 activity;
    
    CacheServiceConnectionTwo(final Radio103621 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // playbackActive serves as this activity's cache-bound flag: it is set here and cleared on
        // disconnect.
        this.activity.playbackActive = true;
        this.activity.audioCacheService.loadCache("Radio103621_cache.dat");
        this.activity.getPlaybackMode();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playbackActive = false;
        // Dropping the reference makes code that checks audioCacheService for null treat the cache
        // as unavailable.
        this.activity.audioCacheService = null;
        this.activity.getPlaybackMode();
    }
}
