/*
 * Connects a Radio103638 to the audio playback service and brings their playlists into line. On
 * connect it stores the service, marks it connected and refreshes the playback UI. It starts the
 * progress timer's blinking when the service is paused on this playlist. It then either adopts the
 * service's playlist when it holds the same items, or hands its own list to the service when the
 * service has none. Finally it plays track 0 if a selection was pending. On disconnect only
 * serviceConnected is cleared; audioService keeps its last value.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.os.IBinder;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638, ServiceBinder, AudioService, Playlist, 
//            PlayerState, PlaylistAdapter

final class PlaybackServiceConnection
    implements android.content.ServiceConnection
{

    PlaybackServiceConnection(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressTimer.startBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's own. A non-empty
            // but different one is left as it is, and the activity keeps its list.
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it holds the same items
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlaybackMode(radio.sourceType);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlaybackMode(radio.sourceType);
            }
            // A pending selection is served only once the playlist is settled, and only when both
            // playlist and service exist; otherwise it stays pending.
            if(radio.pendingSelection)
            {
                radio.playTrack(0);
                radio.pendingSelection = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    final Radio103638 radio;
}
