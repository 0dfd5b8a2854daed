/*
 * Binds Radio103552 to the audio service. On connect it stores the service, sets serviceConnected
 * and refreshes the playback UI. If this playlist is paused it runs one progress update, then
 * shares or adopts the playlist before an optional first sync. Disconnect clears only
 * serviceConnected.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio103552PlayerServiceConnection implements ServiceConnection {
    final Radio103552 radio;

    Radio103552PlayerServiceConnection(Radio103552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceConnected = true;

        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            // Run directly rather than posted, so the paused position shows at once; it reposts
            // itself only if isPlaying is true.
            radio.progressUpdater.run();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // Radio's playlist goes to an empty service. A matching service playlist replaces both
            // radio's and the adapter's. A different one is kept.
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
            // The list view update and cache sync wait until this point, after the playlist
            // question is settled.
            if (radio.needsInitialSync) {
                radio.updateListView(radio.getListView());
                radio.startCacheSync();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceConnected = false;
    }
}
