/*
 * Tracks the audio cache service binding for a Radio103605 screen. On connect it stores the
 * service, sets the bound flag and loads the screen's own cache file. On disconnect it clears the
 * flag and the screen's refresh task.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    final Radio103605 radio;

    CacheServiceConnection7(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioCacheBound = true;
        // The file name is fixed per screen, so each screen reads its own cache records.
        radio.audioCacheService.loadCache("Radio103605_cache.dat");
        Radio103605.isAudioCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheBound = false;
        Radio103605.clearRefreshTask(radio);
        Radio103605.isAudioCacheEnabled();
    }
}
