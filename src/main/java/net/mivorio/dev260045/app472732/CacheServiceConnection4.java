/*
 * Attaches the audio cache service to Radio103577. On connect it stores the service, sets
 * servicesStarted and loads the cache from "Radio103577_cache.dat". On disconnect it clears both,
 * so CacheRefreshTask2 does nothing until the service reconnects.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
  implements ServiceConnection
{
  CacheServiceConnection4(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    radio.servicesStarted = true;
    radio.cacheService.loadCache("Radio103577_cache.dat");
    radio.getPlaybackMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.servicesStarted = false;
    radio.cacheService = null;
    radio.getPlaybackMode();
  }

  final Radio103577 radio;
}
