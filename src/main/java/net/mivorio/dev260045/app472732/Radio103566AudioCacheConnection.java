/*
 * Keeps Radio103566's link to the cache service. On connect it stores the service, sets
 * cacheServiceBound and loads the station's own cache file. On loss it clears both, so later code
 * must check audioCacheService for null.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio103566's connection to the AudioCacheService: it loads the station's cache file on connect
 * and drops the service when it is lost.
 */
final class Radio103566AudioCacheConnection implements ServiceConnection
{
	Radio103566AudioCacheConnection(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}

	final Radio103566 station;
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		station.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
		station.cacheServiceBound = true;
		station.audioCacheService.loadCache("Radio103566_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		station.cacheServiceBound = false;
		station.audioCacheService = null;
	}
}
