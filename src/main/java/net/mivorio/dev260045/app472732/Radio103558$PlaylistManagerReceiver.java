/*
 * Reacts to the playlist manager service's results for this activity. A loaded or expanded
 * playlist is read from the manager's static slot and replaces the activity's playlist. It gets
 * the current shuffle mode, is handed to the audio service and is redrawn. A failed load falls
 * back to expanding from the resource arrays. The end of an expansion, or an expansion error,
 * hides the refresh progress. A load additionally saves the list and restores the pause blink.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103558$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio103558 radio;
	
	public Radio103558$PlaylistManagerReceiver(Radio103558 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context,
						  Intent broadcastIntent)
	{
		String action = broadcastIntent.getAction();
		if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before the playlist is replaced. The service should adopt the new list only
			// if it has none or holds the same playlist as the old one; testing after the swap
			// would compare against the new list.
			boolean useAudioPlaylist = radio.audioService != null
						&& (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = Radio103558_PlaylistManager.getPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				// The loaded playlist takes the activity's shuffle setting. Repeat starts OFF, as in
				// the built playlists; the service applies its own repeat mode when it adopts it.
				radio.playlist.setRepeatMode(mode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();
				if (useAudioPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
				radio.updateNowPlaying();
				if (radio.audioService != null
					&& radio.isServicePlayingPlaylist())
				{
					// A paused service on this playlist gets its time-text blink back for the
					// newly shown list.
					if (radio.audioService.getState()
						== PlayerState.Paused)
					{
						radio.startProgressBlink();
					}
				}
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so the manager is asked to build the list again from the
			// resource arrays, with the refresh spinner shown.
			radio.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean useAudioPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = Radio103558_PlaylistManager.getPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(mode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (useAudioPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist does
			// not stay on.
			radio.hideRefreshProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Do nothing
		}
		else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusText = broadcastIntent
					.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status;
				try {
					// An unknown status name ends handling rather than throwing inside the
					// receiver.
					status = PlaylistStatus.valueOf(statusText);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				// Only a failed expansion has a spinner to stop; every other error status is
				// ignored.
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
