/*
 * Links the station to the cache service. On connect it stores the service, marks it started,
 * loads the cache file and calls getPlaybackMode. On disconnect it clears the flag and cancels the
 * cache update task.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
	CacheServiceConnection3(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}

	final Radio103558 station;
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		// Expects the binder to be the package's ServiceBinder; any other binder makes this cast
		// throw.
		station.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
		station.serviceStarted = true;
		station.audioCacheService.loadCache("Radio103558_cache.dat");
		station.getPlaybackMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		station.serviceStarted = false;
		
		station.cancelCacheUpdateTask();
		
		station.getPlaybackMode();
	}
}
