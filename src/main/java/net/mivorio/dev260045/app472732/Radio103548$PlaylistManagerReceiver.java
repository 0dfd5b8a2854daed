/*
 * Handles the playlist manager's broadcasts for the radio list screen, adopting the manager's
 * current playlist into the activity after a load or an expansion. Both paths first decide
 * playNow: the new list goes to the audio service only if the service has no playlist or already
 * holds the same playlist as the activity. That way a load finishing after the user moved on does
 * not replace what is playing. PLAYLIST_NOT_LOADED falls back to expandPlaylist, whose expanded
 * result comes back here. The playlist itself is fetched from the manager's static
 * getCurrentPlaylist rather than from the intent.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103548$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio103548 activity;

	public Radio103548$PlaylistManagerReceiver(Radio103548 activity) {

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		RepeatMode repeatMode;
		PlaylistMode playlistMode;
		Playlist tempPlaylist;
		// Each branch that reads playNow assigns it first.
		boolean playNow = true;

		String action = intent.getAction();

		if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			/*
			 * Check the target playlist in case the user has changed
			 * activities since the load was started.
			 */
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();

				// Computed against the activity's old playlist, before that field is replaced
				// below.
				playNow = ((servicePlaylist == null) || servicePlaylist
						.isSamePlaylist(activity.playlist));
			} else {
				// playNow is true only when the service was present here, which the hand-over
				// below relies on.
				playNow = false;
			}

			/*
			 * Reload the playlist.
			 */
			repeatMode = RepeatMode.OFF;
			playlistMode = activity.getPlaylistMode();
			tempPlaylist = Radio103548_PlaylistManager
					.getCurrentPlaylist();
			// With no playlist from the manager, the screen and the service keep what they had.
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// applyPlaylist also passes the list to the service, mapping the current index
				// onto the playing track when the service holds another copy of the same playlist.
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// The loaded path writes the list back through the manager; the expanded path
				// below does not.
				activity.savePlaylist();

				if (playNow) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updateNowPlaying();

				/*
				 * Make sure the time blinks if playback is
				 * paused.
				 */
				if ((activity.audioService != null)
						&& activity.isServicePlayingPlaylist()
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startTimeBlink();
				}
			}
		} else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			/*
			 * If loading fails or the file hasn't been saved yet, then try
			 * to expand and save the playlist.
			 */
			activity.expandPlaylist();
		} else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();

				playNow = ((servicePlaylist == null) || servicePlaylist
						.isSamePlaylist(activity.playlist));
			} else {
				playNow = false;
			}
			repeatMode = RepeatMode.OFF;
			playlistMode = activity.getPlaylistMode();
			tempPlaylist = Radio103548_PlaylistManager
					.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());

				if (playNow) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Hidden even when no playlist came back, so a finished expansion never leaves the
			// spinner running.
			activity.hideRefreshProgress();
		} else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			/*
			 * No need to do anything.
			 */
		} else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");

			PlaylistStatus playlistStatus = null;

			if (status != null) {
				try {
					// An unknown status name is treated like a missing one and ignored.
					playlistStatus = PlaylistStatus.valueOf(status);
				} catch (IllegalArgumentException exp) {
					playlistStatus = null;
				}
			}

			if (playlistStatus != null) {
				switch (playlistStatus) {
				// Only a failed expansion needs action: it stops the refresh spinner that
				// expandPlaylist started.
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
