/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, set to repeat off and the activity's shuffle mode,
 * handed to the service and shown in the list. A failed load falls back to expanding, and both a
 * finished expansion and an expansion error hide the refresh spinner. The activity registers it
 * for five actions in onStart and unregisters it in onStop.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103536$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity passed in by onStart; its playlist field is replaced here.
     */
    final Radio103536 activity;

    public Radio103536$PlaylistManagerReceiver(Radio103536 audioActivity) {
        super();
        activity = audioActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when the service has no
			// playlist or is on the one being replaced, so the new list takes over only without
			// disturbing playback of another playlist.
			boolean pending = (activity.audioService != null && (activity.audioService
					.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(
					activity.playlist)));
			// Repeat is reset to off here, while shuffle comes from getPlaylistMode, which prefers
			// the saved preference.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// A null result leaves the activity's playlist and list unchanged.
			Playlist newPlaylist = Radio103536_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Only the load path saves here; expandPlaylist already passes
				// SAVE_AFTER_EXPANDING to the manager.
				activity.savePlaylist();
				if (pending) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateNowPlaying();
				// Restores the paused-time blink when the service is paused on this playlist.
				if (activity.audioService != null
						&& activity.isServiceOnPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the playlist is rebuilt from the bundled resource arrays
			// through the manager's expand action.
			activity.expandPlaylist();
		} else if ("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean pending = (activity.audioService != null && (activity.audioService
					.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(
					activity.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio103536_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				if (pending) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner started by expandPlaylist is hidden whether or not a playlist came back.
			activity.hideRefreshProgress();
		} else if ("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that PlaylistStatus lacks; only ERROR_EXPANDING
				// is acted on, by ending the refresh spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
