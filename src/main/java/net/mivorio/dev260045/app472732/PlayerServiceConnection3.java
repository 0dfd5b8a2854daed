/*
 * On connect it stores the service on Radio103601, marks it bound and refreshes the playback UI,
 * then aligns the playlists. An empty service takes the activity's list, and a matching service
 * replaces the activity's copy. On disconnect only the bound flag drops, and the service reference
 * is kept.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio103601 to the audio service and reconciles the two playlists once the connection is
 * up.
 */
final class PlayerServiceConnection3 implements ServiceConnection {

    final Radio103601 radio;

    PlayerServiceConnection3(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast fails with ClassCastException if the binder is not a ServiceBinder.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.bound = true;
        // Runs before the playlist step, so the UI reflects the service before any playlist swap.
        radio.updatePlaybackUi();
        // A player paused on this activity's playlist shows as paused: the time blinks.
        if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, gets this activity's playlist. The same
            // playlist is adopted from the service, so the list and the service share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The play mode read from the settings in onStart.
            radio.audioService.setPlaybackMode(radio.playbackMode);
            // bindList runs the pending restore now that the service is there.
            if (radio.pendingRestore) {
                radio.bindList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
    }
}
