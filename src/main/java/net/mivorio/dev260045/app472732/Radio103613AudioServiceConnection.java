/*
 * Wires a Radio103613 screen to the audio service once it connects. It stores the service,
 * refreshes the now-playing display and then reconciles the screen's playlist with the service's
 * playlist. An empty or missing service playlist is replaced by the screen's playlist. A matching
 * one replaces the screen's instance, so both sides share one object. A pending initial-load
 * request is then served by playing the first track, and cleared so it fires once.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio103613AudioServiceConnection implements ServiceConnection {

    final Radio103613 radio;

    Radio103613AudioServiceConnection(Radio103613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio103613.showsElapsedTime();
        radio.updateNowPlaying();
        // Restarts the blinking time display only when the service is paused on this screen's
        // playlist.
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlayerState.Paused) {
            Radio103613.startTimeBlink(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.playerType);
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // Screen, service and adapter now point at the same Playlist object, so changes
                // made through any of them are seen by all three.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.playerType);
                Radio103613.usesAudioCache();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio103613.usesAudioCache();
            // This is checked only when both the playlist and the service exist, so a request made
            // earlier waits for a later connect.
            if (radio.needsInitialLoad) {
                Radio103613.playFirstTrack(radio);
                Radio103613.clearNeedsInitialLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
