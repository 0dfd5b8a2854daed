/*
 * Binds Radio103548 to the audio service. On connect it stores the service, sets isBound,
 * refreshes the now-playing display, starts the time blink if this playlist is paused, then shares
 * or adopts the playlist and runs a pending sync. Disconnect clears only isBound and leaves
 * radio.audioService set.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ---- Player audio service connection ----
final class PlayerServiceConnection implements ServiceConnection {
    final Radio103548 radio;

    PlayerServiceConnection(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.isBound = true;

        radio.updateNowPlaying();
        // Playback that is paused on this playlist shows as paused on connect: the time blinks.
        if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty or absent service playlist gets radio's own. If the service already holds
            // the same playlist, radio and the adapter adopt the service's instance so both sides
            // share one object. A different non-empty playlist is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.getPlaybackMode());
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.getPlaybackMode());
                radio.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            radio.getPlaybackMode();
            // The pending list refresh and cache sync wait until the playlist is settled, so the
            // sync reads the service state just set.
            if (radio.pendingSync) {
                radio.refreshList(radio.getListView());
                radio.startCacheSync();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.isBound = false;
    }
}
