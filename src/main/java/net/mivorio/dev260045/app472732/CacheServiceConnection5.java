/*
 * Connects the Radio103583 activity to the cache service. On connect it stores the service, sets
 * serviceBound, loads the cache file and calls getPlaybackMode. On disconnect it clears both
 * fields and calls getPlaybackMode again.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection 
	{
		final Radio103583 radio;

		CacheServiceConnection5( Radio103583 radio)
		{
			this.radio = radio;
		}

		@Override
		public final void onServiceConnected( ComponentName className, IBinder service )
		{
			// The binder is cast to ServiceBinder, so any other binder type throws
			// ClassCastException here.
			radio.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) service ).getService();
			radio.serviceBound = true;
			radio.audioCacheService.loadCache( "Radio103583_cache.dat" );
			radio.getPlaybackMode();
		}

		@Override
		public final void onServiceDisconnected( ComponentName className )
		{
			radio.serviceBound = false;
			radio.audioCacheService = null;
			radio.getPlaybackMode();
		}
	}
