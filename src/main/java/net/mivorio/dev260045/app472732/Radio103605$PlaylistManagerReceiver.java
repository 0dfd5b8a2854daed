/*
 * Reacts to the playlist manager's broadcasts. LOADED and EXPANDED both take the playlist left in
 * the manager's static slot, give it repeat mode OFF and the activity's playlist mode, sync it
 * with the player service and rebind the list; LOADED then saves it and refreshes the playback
 * controls. NOT_LOADED starts an expansion instead. EXPANDED, and an ERROR whose status is
 * ERROR_EXPANDING, hide the refresh spinner.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103605$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio103605 activity;

	public Radio103605$PlaylistManagerReceiver(Radio103605 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Worked out before activity.playlist is replaced, so the service's list is compared
			// with the old one; with no bound service, play is false.
			boolean play = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = Radio103605.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist loadedPlaylist = Radio103605_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Copies the service's current index and player state into the new list before the
				// adapter shows it.
				Radio103605.syncPlaylist(activity, activity.playlist);
				Radio103605.updateList(activity, activity.getListView());

				// Saving right after a load writes the list back through the manager with the
				// modes just applied.
				activity.savePlaylist();

				if (play)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				Radio103605.isAlbumArtEnabled();
				Radio103605.isRadioPlayer();
				activity.refreshPlaybackUi();
				// A paused service blinks the time again after the refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused)
				{
					Radio103605.startTimeBlink(activity);
				}

				Radio103605.isAudioCacheEnabled();
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A list that could not be loaded is rebuilt from the track resources.
			activity.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean play = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = Radio103605.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist expandedPlaylist = Radio103605_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
			{
				activity.playlist = expandedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio103605.syncPlaylist(activity, activity.playlist);
				Radio103605.updateList(activity, activity.getListView());

				if (play)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				Radio103605.isAudioCacheEnabled();
			}

			// Runs whether or not a playlist was obtained, so the spinner does not outlive the
			// expansion broadcast.
			activity.hideRefreshProgress();
		}
		else if (!"net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws IllegalArgumentException for an unknown status name; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
