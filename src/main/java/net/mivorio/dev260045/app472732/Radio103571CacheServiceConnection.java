/*
 * Holds Radio103571's link to the cache service. Connect stores the service, sets serviceReady and
 * loads the screen's cache file. Disconnect clears both, so callers must check for a null service.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio103571 to the AudioCacheService and loads the screen's own cache file.
 */
final class Radio103571CacheServiceConnection
  implements ServiceConnection
{
  Radio103571CacheServiceConnection(Radio103571 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // Throws ClassCastException if the binder is not a ServiceBinder.
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    radio.serviceReady = true;
    radio.audioCacheService.loadCache("Radio103571_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceReady = false;
    radio.audioCacheService = null;
  }

  final Radio103571 radio;
}
