/*
 * Connects Radio103536 to the playback service and reconciles the playlists when the link comes
 * up. An empty service is given the activity's playlist. If the service holds the same playlist,
 * the activity and its adapter take the service's instance so all share one object. A pending sync
 * then redraws the list and starts the cache sync. Disconnect only clears serviceBound.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnection
    implements ServiceConnection
{

    final Radio103536 radio;

    RadioPlaybackConnection(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Playback that is paused on this playlist shows as paused on connect: the time blinks.
        if(radio.audioService != null && radio.isServiceOnPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.startTimeBlink();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // A missing or empty service playlist receives the activity's, and the activity's
            // playback mode is pushed along with it.
            if(playlist1 == null || playlist1.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                AudioService audioservice = radio.audioService;
                audioservice.setPlaybackMode(radio.getPlaybackMode());
            } else
            if(radio.playlist.isSamePlaylist(playlist1))
            {
                radio.playlist = playlist1;
                radio.audioService.notifyPlaylistChanged();
                AudioService audioservice1 = radio.audioService;
                audioservice1.setPlaybackMode(radio.getPlaybackMode());
                radio.getPlaybackMode();
                // The adapter is switched too, so its rows show the instance the service plays.
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            radio.getPlaybackMode();
            // The list refresh and cache sync run only when pendingSync is set, after
            // reconciliation.
            if(radio.pendingSync)
            {
                radio.updateList(radio.getListView());
                radio.startCacheSync();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The audioService reference is kept; only the flag is cleared.
        radio.serviceBound = false;
    }
}
