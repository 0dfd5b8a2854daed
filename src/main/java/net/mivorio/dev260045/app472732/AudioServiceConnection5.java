package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the service connects or disconnects.
 * This is where the application's connection to the AudioService is started.
 */
final class AudioServiceConnection5 implements ServiceConnection {

    final Radio103630 radio;

    AudioServiceConnection5(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder that wraps an AudioService. Anything else throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceConnected = true;

        radio.updateNowPlaying();

        // If the service is paused, show the paused state.
        if (radio.audioService != null && radio.isServicePlayingList()) {
            // The paused state is shown only when the service is playing this activity's playlist.
            if (radio.audioService.getState() == PlayerState.Paused) {
                radio.progressTimer.startBlinking();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist means the service has nothing loaded, so the
            // activity's playlist is handed to it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the service's playlist when it matches the activity's.
                if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                    // On a match the activity switches to the service's instance, so the activity,
                    // the service and the adapter all share one object.
                    radio.playlist = servicePlaylist;
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlaybackMode(radio.playMode);
                    // Update the adapter with the service's playlist.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
            }
            else {
                // Give the service the activity's playlist
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.playMode);
            }

            // The initial scroll waits until the playlist has been settled above.
            if (radio.needsInitialScroll) {
                radio.playTrack(0);
                radio.needsInitialScroll = false;
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService still holds its reference.
        radio.serviceConnected = false;
    }

}
