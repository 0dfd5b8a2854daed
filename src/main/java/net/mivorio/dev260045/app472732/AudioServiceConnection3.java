/*
 * Wires a Radio103605 screen to the audio service once it connects. It stores the service, redraws
 * the playback display and then reconciles the screen's playlist with the service's playlist. If
 * the service holds no tracks, it takes the screen's playlist. If it holds the same playlist, the
 * screen adopts the service's instance, so both sides share one object. A pending play-on-load
 * request is then served and cleared, so it fires once per request.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {

    final Radio103605 radio;

    AudioServiceConnection3(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio103605.isRadioPlayer();
        radio.refreshPlaybackUi();
        // Restarts the blinking time display only when the service is paused on this screen's
        // playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            Radio103605.startTimeBlink(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // From here the screen and the service hold the same Playlist object. The adapter
                // is repointed to it as well, so all three read one list.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
                Radio103605.isAudioCacheEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio103605.isAudioCacheEnabled();
            // This is reached only when both the playlist and the service exist, so a request made
            // before either is ready waits for a later connect.
            if (radio.playOnLoad) {
                Radio103605.playFirstTrack(radio);
                Radio103605.clearPlayOnLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
