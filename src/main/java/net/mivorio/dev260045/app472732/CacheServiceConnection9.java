/*
 * Binds the cache service into Radio103625: on connect it stores the service, marks it bound and
 * loads this activity's cache file; on disconnect it clears the bound flag and the activity's
 * loading task.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
implements ServiceConnection
{

    CacheServiceConnection9(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.loadCache("Radio103625_cache.dat");
        Radio103625.isAudioCacheEnabled();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheBound = false;
        Radio103625.clearLoadingTask(radio);
        Radio103625.isAudioCacheEnabled();
    }

    final Radio103625 radio;
}
