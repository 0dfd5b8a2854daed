package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once the connection is
 * up.
 */
final class RadioServiceConnection implements ServiceConnection 
	{
		final Radio103583 radio;

		RadioServiceConnection( Radio103583 radio)
		{
			this.radio = radio;
		}

		@Override
		public final void onServiceConnected( ComponentName className, IBinder service )
		{
			// The binder must be a ServiceBinder whose service is an AudioService; any other
			// binder throws ClassCastException here.
			radio.audioService = ( AudioService ) ( ( ServiceBinder ) service ).getService();
			radio.serviceConnected = true;
			
			radio.updateNowPlaying();

			// Playback that is paused on this playlist shows as paused on connect: the time blinks.
			if (radio.audioService != null
					&& radio.isPlayingThisPlaylist()
					&& radio.audioService.getState() == PlayerState.Paused)
			{
				radio.progressTimer.startBlinking();
			}
			
			// Synchronize the playlist with the service
			if ( radio.playlist != null && radio.audioService != null )
			{
				Playlist svcPlaylist = radio.audioService.getPlaylist();
				
				// If the player has no playlist yet, share this activity playlist with it.
				// Otherwise, take the service's copy when it holds this same playlist.
				if ( svcPlaylist != null && svcPlaylist.size() != 0 )
				{
					if ( radio.playlist.isSamePlaylist( svcPlaylist ) )
					{
						// The service's playlist replaces the activity's, and the adapter gets the
						// same object, so the list shows what the service holds.
						radio.playlist = svcPlaylist;
						radio.audioService.notifyPlaylistChanged();
						radio.audioService.setPlaybackMode( radio.getPlaybackMode() );
						radio.getPlaybackMode();

						PlaylistAdapter adapter = ( PlaylistAdapter ) radio.getListAdapter();
						if ( adapter != null )
						{
							adapter.setPlaylist( svcPlaylist );
						}
					}
				}
				else
				{
					// A null or empty service playlist counts as none, so the activity's playlist
					// is handed over.
					radio.audioService.setPlaylist( radio.playlist );
					radio.audioService.notifyPlaylistChanged();
					radio.audioService.setPlaybackMode( radio.getPlaybackMode() );
				}
				
				radio.getPlaybackMode();

				// A sync deferred until connection is applied now, followed by a list view
				// refresh.
				if ( radio.pendingSync )
				{
					radio.refreshList( radio.getListView() );
					radio.startCacheSync();
				}
			}
		}

		@Override
		public final void onServiceDisconnected( ComponentName className )
		{
			// Only the flag is cleared here; audioService keeps its last reference.
			radio.serviceConnected = false;
		}
	}
