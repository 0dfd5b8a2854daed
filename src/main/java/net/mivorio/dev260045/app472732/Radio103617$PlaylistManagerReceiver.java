package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103617$PlaylistManagerReceiver extends BroadcastReceiver
{
	// Activity this broadcast receiver is attached to.
	final Radio103617 activity;

	public Radio103617$PlaylistManagerReceiver(Radio103617 activity)
	{
		this.activity = activity;
	}

	@Override public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			/*
			 * Find active playlist
			 */
			boolean playing = true;

			// Playing is false when the service is unbound or holds a different non-null playlist.
			// A service with no playlist counts as playing.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				playing = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();

			// The loaded playlist is taken from the manager's static current playlist.
			final Playlist newPlaylist = Radio103617_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);

				/*
				 * Bring the audio service up to date with the new playlist.
				 */
				activity.syncPlaylistWithService(activity.playlist);

				/*
				 * Get the activity back up to date.
				 */
				activity.refreshListView(activity.getListView());
				// Only a loaded playlist is saved here. The expand request already asked the
				// manager to save after expanding.
				activity.savePlaylist();

				if (playing)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updatePlaybackUi();
				if (activity.audioService != null)
				{
					if (activity.isPlayingThisPlaylist())
					{
						if (activity.audioService.getState() == PlayerState.Paused)
						{
							activity.startTimeBlink();
						}
					}
				}
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			/*
			 * We failed to load a saved copy, so we try to expand it again.
			 */
			activity.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			/*
			 * At this point we need to repeat some of actions from
			 * PLAYLIST_LOADED, too.
			 */

			/*
			 * Find active playlist
			 */
			boolean playing = true;

			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				playing = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();

			final Playlist newPlaylist = Radio103617_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);

				/*
				 * Bring the audio service up to date with the new playlist.
				 */
				activity.syncPlaylistWithService(activity.playlist);

				/*
				 * Get the activity back up to date.
				 */
				activity.refreshListView(activity.getListView());

				if (playing)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			
			// Hidden even when no playlist arrived.
			activity.hideRefreshProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do.
		}
		else if ("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws IllegalArgumentException for an unknown status name.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	}
}
