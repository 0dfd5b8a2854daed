package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with this activity's playlist.
 */
final class AudioServiceConnection3 implements ServiceConnection {

    final Radio103605 radio;

    AudioServiceConnection3(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast fails with ClassCastException if the binder is not a ServiceBinder.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio103605.access$3700();
        radio.refreshPlaybackUi();
        // The paused-state handling runs only when the service is paused on this activity's
        // playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio103605.access$6300(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, gets this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.configure(Radio103605.access$4400());
            } else if (radio.playlist.hasSameSource(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.preparePlaylist();
                radio.audioService.configure(Radio103605.access$4400());
                Radio103605.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio103605.access$4400();
            if (radio.scrollRestorePending) {
                Radio103605.access$6900(radio);
                Radio103605.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
