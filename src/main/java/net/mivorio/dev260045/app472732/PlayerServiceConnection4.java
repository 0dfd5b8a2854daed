/*
 * Connects Radio103625 to the player service and reconciles the two playlists. On connect it
 * stores the service, refreshes the now-playing display and restarts the time blink if this
 * playlist is paused. If the service has no playlist it takes the activity's; if both hold the
 * same playlist, the activity adopts the service's instance. A different, non-empty service
 * playlist is left untouched.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4
implements ServiceConnection
{

    PlayerServiceConnection4(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio103625.isTimeDisplayEnabled();
        radio.updateNowPlaying();
        // Blinking resumes only for a paused player on this playlist, so reconnecting while paused
        // still blinks the time display.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio103625.startTimeBlink(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                // An empty service first receives the activity's playlist, then the change notice,
                // then the playback mode, in that order.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                // Adopting the service's object makes the activity, its adapter and the service
                // share one playlist instance.
                radio.playlist = playlist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
                Radio103625.isAudioCacheEnabled();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio103625.isAudioCacheEnabled();
            // The pending sync steps run only when pendingSync is set.
            if(radio.pendingSync)
            {
                // Pending sync is handled only here, where both the playlist and the service are
                // present; otherwise the flag stays set.
                Radio103625.playFirstTrack(radio);
                Radio103625.clearPendingSync(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    final Radio103625 radio;
}
