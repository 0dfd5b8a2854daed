/*
 * Applies PlaylistManager results to Radio103621. A loaded or expanded playlist is taken from the
 * manager's static current playlist, set as the activity's playlist, synced with the service and
 * shown in the list. A missing saved copy starts an expansion from resources, and an expansion
 * error clears the refresh spinner. PLAYLIST_SAVED is registered by the activity but matches no
 * branch here, so it has no effect.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies PlaylistManager results to the activity's playlist, list and service.
 */
public class Radio103621$PlaylistManagerReceiver extends BroadcastReceiver {

	public Radio103621$PlaylistManagerReceiver(Radio103621 activity) {
		this.activity = activity;
	}

	final Radio103621 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean loaded = "net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
		if (loaded || "net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the previous
			// playlist. The service takes the new playlist only if it had none or had this same one.
			boolean isAutoLoad = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// A loaded or expanded playlist always starts with repeat off and the activity's
			// current playlist mode.
			Playlist p = Radio103621_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's old playlist and list untouched.
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setPlaylistMode(activity.getPlaylistMode());
				// syncPlaylist runs before refreshList, so the playlist already carries the
				// service's index and player state when the list is drawn.
				activity.syncPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// A loaded playlist is saved again right away. An expanded one is not, because
				// expansion already asked to save after expanding.
				if (loaded) activity.savePlaylist();
				if (isAutoLoad) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				if (loaded) {
					activity.refreshPlaybackUi();
					// refreshPlaybackUi never starts the blink, so a paused player on this
					// playlist gets it here.
					if (activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
						activity.progressTimer.startBlinking();
				}
			}
			// Only expandPlaylist shows the spinner and loadPlaylist never does, so only the
			// expanded case hides it.
			if (!loaded) activity.hideRefreshProgress();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no usable saved copy, the playlist is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.ERROR".equals(action)) {
			// valueOf throws on an unknown status name. Only ERROR_EXPANDING is handled, and it
			// stops the refresh spinner.
			String statusName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			if (statusName != null && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING)
				activity.hideRefreshProgress();
		}
	}
}
