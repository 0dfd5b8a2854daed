/*
 * Handles the playlist manager's broadcasts for the activity. After a load or an expansion it
 * adopts the manager's current playlist, forces the default repeat mode and the stored playlist
 * mode onto it, syncs it to the audio service and redraws the list. A failed load triggers an
 * expansion. A finished expansion, or an expansion error, removes the refresh spinner.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103613$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio103613 activity;

	public Radio103613$PlaylistManagerReceiver(Radio103613 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced. The service is given the new list
			// only if it had none or held the same playlist as the old one, so a service playing
			// another list keeps it.
			boolean matchingService = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The loaded list's own repeat mode is overwritten with the default, which is OFF.
			RepeatMode repeatMode = Radio103613.getDefaultRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio103613_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// If the manager has no current playlist, nothing is replaced and the old list
				// stays on screen.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio103613.syncPlaylist(activity, activity.playlist);
				Radio103613.showList(activity, activity.getListView());
				// Only a load saves the list again; the expansion request sent by expandPlaylist
				// carries SAVE_AFTER_EXPANDING instead.
				activity.savePlaylist();
				if (matchingService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				Radio103613.usesSimulcast();
				Radio103613.showsElapsedTime();
				activity.updateNowPlaying();
				// A paused service that holds this list restarts the blinking clock that marks the
				// pause.
				if (activity.audioService != null && activity.isPlaylistPlaying() &&
						activity.audioService.getState() == PlayerState.Paused) {
					Radio103613.startTimeBlink(activity);
				}
				Radio103613.usesAudioCache();
			}
		}
		else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved list could be loaded, an expansion is requested, and it builds the
			// list from the track resource arrays.
			activity.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same adoption steps as a load, except that the list is not saved from here.
			boolean matchingService = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = Radio103613.getDefaultRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio103613_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio103613.syncPlaylist(activity, activity.playlist);
				Radio103613.showList(activity, activity.getListView());
				if (matchingService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				Radio103613.usesAudioCache();
			}
			// Runs even when the manager returned no playlist, so the spinner does not outlive the
			// expansion.
			activity.hideRefreshProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException on an unknown status name; of the
				// statuses, only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);

				switch (status) {
				case ERROR_EXPANDING :
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
