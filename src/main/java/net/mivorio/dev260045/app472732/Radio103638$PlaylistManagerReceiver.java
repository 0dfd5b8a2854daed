/*
 * Handles playlist manager broadcasts for Radio103638. LOADED and EXPANDED both adopt the
 * manager's static current playlist, force repeat off, apply the saved shuffle mode, hand the list
 * to the audio service and refresh the list view. LOADED also saves the list and restores the
 * paused blink; EXPANDED ends the refresh spinner. NOT_LOADED asks the activity to expand the
 * static playlist, and an ERROR carrying ERROR_EXPANDING also ends the spinner.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103638$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio103638 						activity;

	public Radio103638$PlaylistManagerReceiver(Radio103638 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String 		action = intent.getAction();

		if ("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean audioServicePlaying;

			if (activity.audioService != null) {
				Playlist audioServicePlaylist = activity.audioService.getPlaylist();

				// The service counts as playing this list when it has no playlist or holds the
				// same list as the activity; this is worked out before activity.playlist is
				// replaced, because the test needs the old list.
				audioServicePlaying = audioServicePlaylist == null || audioServicePlaylist.isSamePlaylist(activity.playlist);
			}
			else {
				audioServicePlaying = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();
			// The manager hands over the playlist through static state, not through the intent; a
			// null result means there is nothing to adopt.
			Playlist intentPlaylist = Radio103638_PlaylistManager.getCurrentPlaylist();

			if (intentPlaylist != null) {
				activity.playlist = intentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist can return early without handing the list over when the
				// service holds a different playlist.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				// Writes the adopted list back through the manager's SAVE action.
				activity.savePlaylist();

				// Whatever syncServicePlaylist did, the list is set again when the service was
				// already on this list or had none.
				if (audioServicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.refreshPlaybackUi();
				
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						// A paused player gets its time blink back, which refreshPlaybackUi does
						// not start.
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.startBlinking();
							}
						}
					}
				}
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();	// regenerate and expand static playlist
		}
		else if ("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}
		else if ("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean audioServicePlaying;

			if (activity.audioService != null) {
				Playlist audioServicePlaylist = activity.audioService.getPlaylist();

				audioServicePlaying = audioServicePlaylist == null || audioServicePlaylist.isSamePlaylist(activity.playlist);
			}
			else {
				audioServicePlaying = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();
			Playlist intentPlaylist = Radio103638_PlaylistManager.getCurrentPlaylist();

			if (intentPlaylist != null) {
				activity.playlist = intentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				if (audioServicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// The spinner is hidden even when no playlist was delivered.
			activity.hideProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.ERROR".equals(action)) {
			String 				errorString = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");

			if (errorString != null) {
				// valueOf throws for an unknown status name.
				PlaylistStatus 		status = PlaylistStatus.valueOf(errorString);

				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						
						break;

					default:
						break;
				}
			}
		}
	}

}
