/*
 * Keeps a Radio103638 linked to the audio cache service. On connect it stores the service taken
 * from the binder, marks it bound and loads the cache file Radio103638_cache.dat. On disconnect it
 * clears both again.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.os.IBinder;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638, ServiceBinder, AudioCacheService

final class CacheServiceConnection11
    implements android.content.ServiceConnection
{

    CacheServiceConnection11(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast requires the binder to be a ServiceBinder; any other binder fails here with a
        // ClassCastException before serviceBound is set.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.audioCacheService.loadCache("Radio103638_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
        radio.audioCacheService = null;
    }

    final Radio103638 radio;
}
