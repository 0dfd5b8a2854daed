/*
 * Keeps the Radio103540 activity's link to the audio cache service. On connect it stores the
 * service, sets serviceFlag and loads the cache file named for this screen; on disconnect it
 * clears both.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAltCacheConnection
    implements ServiceConnection
{

    final Radio103540 radio;

    RadioAltCacheConnection(Radio103540 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Any binder that is not a ServiceBinder, or that wraps something other than an
        // AudioCacheService, throws ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceFlag = true;
        radio.audioCacheService.loadCache("Radio103540_cache.dat");
        // The returned mode is discarded.
        radio.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceFlag = false;
        radio.audioCacheService = null;
        radio.getPlaybackMode();
    }
}
