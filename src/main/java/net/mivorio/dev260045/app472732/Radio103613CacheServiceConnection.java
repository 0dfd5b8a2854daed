/*
 * Tracks the audio cache service binding for a Radio103613 screen. On connect it stores the
 * service, sets serviceFlag and loads this screen's own cache file. On disconnect it clears the
 * flag and the screen's playlist load task.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio103613CacheServiceConnection implements ServiceConnection {

    final Radio103613 radio;

    Radio103613CacheServiceConnection(Radio103613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceFlag = true;
        // The file name is fixed per screen, so this screen's cache records stay separate from
        // other screens.
        radio.audioCacheService.loadCache("Radio103613_cache.dat");
        Radio103613.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceFlag = false;
        Radio103613.clearPlaylistLoadTask(radio);
        Radio103613.usesAudioCache();
    }
}
