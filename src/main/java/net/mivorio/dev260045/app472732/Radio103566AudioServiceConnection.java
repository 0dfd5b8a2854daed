/*
 * Adopts the bound AudioService into Radio103566 and brings the two playlists together. The UI is
 * refreshed first. Then the station's playlist is pushed to an empty service, or swapped for the
 * service's matching instance, and the play mode is set. A pending sync then redraws the list and
 * starts the cache pass. Disconnect only clears serviceBound, and audioService keeps its last
 * value.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio103566's connection to the AudioService: it adopts the service, shows its state and hands
 * over the playlist and the play mode.
 */
final class Radio103566AudioServiceConnection implements ServiceConnection
{
	Radio103566AudioServiceConnection(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		station.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
		station.serviceBound = true;
		station.updatePlayerUi();
		// A player paused on this playlist shows as paused: the time blinks.
		if (station.isPlaybackActive() && station.audioService.isPaused())
			station.startTimeBlink();
		if (station.playlist != null)
		{
			Playlist servicePlaylist = station.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the station's; the same playlist
			// is adopted from the service, so both share one instance.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				station.audioService.setPlaylist(station.playlist);
				station.audioService.notifyPlaylistChanged();
			}
			else if (station.playlist.isSamePlaylist(servicePlaylist))
			{
				station.playlist = servicePlaylist;
				station.refreshList(station.getListView());
			}
			// The play mode is handed over whenever the station has a playlist, even when the
			// service keeps a different playlist.
			station.audioService.setPlaybackMode(station.sourceType);
			// With a pending sync, the list is redrawn and the cache pass starts only now, once
			// both the playlist and the service are in place.
			if (station.needsPlaybackSync)
			{
				station.refreshList(station.getListView());
				station.startCacheSync();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		station.serviceBound = false;
	}
}
