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

    /**
     * Stores the player service on bind and reconciles playlists: an empty player adopts this
     * screen's playlist, and a matching one is adopted here instead.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio103625.access$3700();
        radio.updatePlayerControls();
        // A pending resume is acted on only when the player reports Paused.
        if(radio.audioService != null && radio.isResumePending() && radio.audioService.getState() == PlayerState.Paused)
            Radio103625.access$6300(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setOption(Radio103625.access$4400());
            } else
            if(radio.playlist.matches(playlist))
            {
                // The screen and its adapter switch to the player's playlist object. A non-empty
                // playlist that does not match is left in the player untouched.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setOption(Radio103625.access$4400());
                Radio103625.access$4400();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio103625.access$4400();
            // The track-info sync steps run only when trackInfoEnabledSync is set.
            if(radio.trackInfoEnabledSync)
            {
                Radio103625.access$6900(radio);
                Radio103625.access$7000(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }

    final Radio103625 radio;
}
