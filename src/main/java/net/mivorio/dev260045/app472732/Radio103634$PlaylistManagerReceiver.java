/*
 * Installs the playlist manager's current playlist in the owning activity and hands it to the
 * audio service when the manager broadcasts a load or an expansion. Either way the playlist gets
 * repeat mode OFF and the activity's playlist mode, is synced into the service and refreshes the
 * list. A failed load starts an expansion instead, and an expansion error only clears the refresh
 * spinner. continuePlaying is decided before radio.playlist is replaced, so the comparison uses
 * the list the activity showed before this broadcast.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103634$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The Radio103634 activity this is for.
	 */
	final Radio103634 radio;

	/**
	 * Create the receiver to handle messages from the playlist manager.
	 * 
	 * @param parent
	 *   The parent activity.
	 */
	public Radio103634$PlaylistManagerReceiver(Radio103634 parent)
	{
		super();
		radio = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		int continuePlaying = 0;
		
		if ("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Keep playing only if the service has no playlist or already plays this one.
			if (radio.audioService != null && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)))
			{
				continuePlaying = 1;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			// The manager's current playlist is a static holder that expandPlaylist and
			// savePlaylist also set; a null leaves the activity's list and the service untouched.
			Playlist playlist = Radio103634_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				// Only the loaded path saves here; the expand request sent by expandPlaylist
				// already carries SAVE_AFTER_EXPANDING.
				radio.savePlaylist();
				
				if (continuePlaying != 0)
				{
					// continuePlaying is only set when audioService was non-null at the check
					// above.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}

				radio.updatePlaybackUi();

				// updatePlaybackUi sets text and buttons only, so a paused service needs the time
				// blinking started here.
				if (radio.audioService != null && radio.isPlayingPlaylist())
				{
					if (radio.audioService.getState() == PlayerState.Paused)
					{
						if (radio.progressTimer != null)
						{
							radio.progressTimer.startBlinking();
						}
					}
				}
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// expandPlaylist builds the playlist from the track resource arrays and asks the
			// manager to expand it, showing the refresh spinner meanwhile.
			radio.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same test as the loaded case: keep the service playing only when it has no playlist
			// or already holds this one.
			if (radio.audioService != null && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)))
			{
				continuePlaying = 1;
			}
			else
			{
				continuePlaying = 0;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			Playlist playlist = Radio103634_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.syncServicePlaylist(radio.playlist);
				
				radio.refreshList(radio.getListView());
				if (continuePlaying != 0)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is cleared even when no playlist was produced.
			radio.hideRefreshProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}
}
