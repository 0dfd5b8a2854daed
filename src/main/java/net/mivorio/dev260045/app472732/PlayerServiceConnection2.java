/*
 * On connect, stores the audio service, refreshes now-playing, restarts the progress blink if this
 * playlist is paused, and syncs playlists. An empty service playlist takes the station's list,
 * while a matching one replaces the station's copy and the adapter's. A pending refresh then
 * reloads the list and starts the cache sync. Disconnect only clears serviceBound.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection
{
	PlayerServiceConnection2(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		// Expects a ServiceBinder wrapping an AudioService; any other binder fails this cast.
		station.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
		station.serviceBound = true;
	
		
		station.updateNowPlaying();
		
		if (station.audioService != null && station.isServicePlayingPlaylist() && station.audioService.getState() == PlayerState.Paused)
			station.startProgressBlink();
	
		if (station.playlist != null && station.audioService != null)
		{
			final Playlist servicePlaylist = station.audioService.getPlaylist();
	
			// A null or empty service playlist takes the station's list and mode. A different
			// non-empty playlist is left as it is.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				station.audioService.setPlaylist(station.playlist);
				station.audioService.notifyPlaylistChanged();
				
				station.audioService.setPlaybackMode(station.getPlaybackMode());
			}
			else if (station.playlist.isSamePlaylist(servicePlaylist))
			{
				// The station and its adapter switch to the service's own instance, so all three
				// hold the same Playlist object.
				station.playlist = servicePlaylist;
				station.audioService.notifyPlaylistChanged();
				
				station.audioService.setPlaybackMode(station.getPlaybackMode());
				station.getPlaybackMode();
	
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)station.getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(servicePlaylist);
			}
			
			station.getPlaybackMode();
			if (station.pendingListRefresh)
			{
				station.refreshList(station.getListView());
				station.startCacheSync();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		station.serviceBound = false;
	}
}
