/*
 * Keeps the Radio103536 activity's link to the audio cache service. On connect it stores the
 * service, sets cacheEnabled and loads the cache file named for this screen; on disconnect it
 * clears both.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection
    implements ServiceConnection
{

    final Radio103536 radio;

    RadioCacheConnection(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Any binder that is not a ServiceBinder wrapping an AudioCacheService throws
        // ClassCastException.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheEnabled = true;
        radio.cacheService.loadCache("Radio103536_cache.dat");
        // The returned mode is discarded.
        radio.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheEnabled = false;
        radio.cacheService = null;
        radio.getPlaybackMode();
    }
}
