/*
 * Tracks the cache service binding for a Radio103552. On connect it stores the service in
 * audioCacheService, sets playerBound, loads "Radio103552_cache.dat" and calls getPlaybackMode. On
 * disconnect it clears playerBound and the service, then calls getPlaybackMode again.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio103552CacheServiceConnection implements ServiceConnection {
    final Radio103552 radio;

    Radio103552CacheServiceConnection(Radio103552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.playerBound = true;

        radio.audioCacheService.loadCache("Radio103552_cache.dat");
        radio.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.playerBound = false;
        radio.audioCacheService = null;
        radio.getPlaybackMode();
    }
}
