/*
 * Connects Radio103645 to the bound audio service. On connect it stores the service, marks it
 * bound and refreshes the playback controls. It then reconciles the playlists so that the activity
 * and the service hold one object when both describe the same list. A pending sync request is
 * served here by starting the first track, because playback needs the service reference. The
 * blinking time is turned on only for this playlist when it is paused.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Radio103645 and brings the service's playlist in line with the
 * activity's playlist.
 */
final class Radio103645AudioServiceConnection implements ServiceConnection {

    final Radio103645 radio;

    Radio103645AudioServiceConnection(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder that wraps an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // Playback paused on this playlist shows as paused: the time blinks.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlayerState.Paused) {
            radio.playbackTimer.startBlinking();
        }
        // With no activity playlist nothing is reconciled, and pendingSync stays set until a later
        // connection finds one.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A matching playlist is adopted from the service, so the activity, the service
                // and the adapter share one object. A different playlist is left alone.
                if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.notifyPlaylistChanged();
                    // Both branches end with the same notify and mode calls, so the service's
                    // playback mode follows the activity's playbackSource whichever playlist wins.
                    radio.audioService.setPlaybackMode(radio.playbackSource);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
            }
            else {
                // A service without a playlist takes the activity's.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.playbackSource);
            }
            if (radio.pendingSync) {
                // Index 0 is played whether the playlist was adopted from the service or handed to
                // it, and pendingSync is cleared only after playTrack returns.
                radio.playTrack(0);
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }

}
