/*
 * Reacts to the playlist manager service's broadcasts for a Radio103596 activity. A loaded or
 * expanded result is taken from Radio103596_PlaylistManager's shared current playlist. It is given
 * repeat OFF and the activity's playlist mode, synced with the audio service's state and shown in
 * the list; only a loaded one is saved back from here. A failed load starts an expansion, whose
 * result arrives here again as PLAYLIST_EXPANDED. The end of an expansion, or an ERROR_EXPANDING
 * failure, hides the refresh progress, and the saved broadcast has no effect.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103596$PlaylistManagerReceiver extends BroadcastReceiver {

	public Radio103596$PlaylistManagerReceiver(Radio103596 activity) {
		this.activity = activity;
	}

	final Radio103596 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced, so it compares the service's list
			// with the old one: the new list goes to the service only when the service has no list
			// or already holds this playlist.
			boolean isAutoLoad = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Repeat is reset to OFF on every load, whatever was stored with the list.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The result is handed over through the manager's static slot rather than the intent;
			// null leaves the activity's current list in place.
			Playlist p = Radio103596_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio103596.syncPlaylist(activity, activity.playlist);
				Radio103596.showList(activity, activity.getListView());
				// Writes the freshly loaded list back, including the mode and repeat values set
				// just above.
				activity.savePlaylist();
				if (isAutoLoad) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateNowPlaying();
				// If the service is paused on this list, the time view resumes blinking as the
				// Paused broadcast would have made it.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no saved list to load, the playlist is rebuilt from the resource arrays
			// instead.
			activity.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isAutoLoad = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist p = Radio103596_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio103596.syncPlaylist(activity, activity.playlist);
				Radio103596.showList(activity, activity.getListView());
				if (isAutoLoad) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs even when the manager has no playlist, so the spinner does not stay after an
			// expansion ends.
			activity.hideRefreshProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		}
		else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR_EXPANDING status has an effect; valueOf throws
			// IllegalArgumentException for a name that matches no PlaylistStatus constant.
			String statusName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(statusName);
				switch (errorStatus) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
				}
			}
		}
	}
}
