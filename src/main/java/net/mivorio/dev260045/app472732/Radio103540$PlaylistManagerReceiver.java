/*
 * Applies the playlist manager's broadcasts to the list screen. A loaded or expanded playlist
 * comes from Radio103540_PlaylistManager.getCurrentPlaylist, gets repeat OFF and the activity's
 * playlist mode, and is synced to the audio service and shown in the list. When nothing was stored
 * the activity is told to expand the playlist, and an expansion error hides the refresh spinner.
 * The two success branches differ: a loaded list is saved again and brings back the blink for a
 * paused service, while the expanded branch hides the refresh progress, even when no playlist came
 * back.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103540$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio103540 radio;

	public Radio103540$PlaylistManagerReceiver(Radio103540 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // A stored playlist has just loaded.
			// Give it to the service too if the service has no playlist or plays this one
			boolean servicePlayingThisPlaylist
				= (radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
	        // The flag above is computed before radio.playlist is replaced, so it compares the
	        // service with the list shown until now. Repeat is always reset to OFF here, while the
	        // playlist mode comes from getPlaylistMode, which puts the saved preference first.
	        RepeatMode rptMode = RepeatMode.OFF;
			PlaylistMode plMode = radio
					.getPlaylistMode();
            // The manager hands the playlist over through a static slot; a null result leaves the
            // current list, its views and the service untouched.
            Playlist pl = Radio103540_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
            	radio.playlist = pl;
        		radio.playlist.setRepeatMode(rptMode);
        		radio.playlist.setPlaylistMode(plMode);
        		// Sync the service's playlist
        		radio.syncServicePlaylist(radio.playlist);
        		radio.refreshListView(radio.getListView());
    			// Saving right after a load writes the list back through the manager with the
    			// repeat and playlist modes just applied.
    			radio.savePlaylist();
		        // This covers a service that had no list yet as well as one on the same list; both
		        // are handed the new list and told it changed.
		        if (servicePlayingThisPlaylist) {
        			radio.audioService.setPlaylist(radio.playlist);
        			radio.audioService.notifyPlaylistChanged();
        		}
		        radio.updateNowPlaying();
        		// A paused service on this list brings back the blinking time, as a Paused state
        		// broadcast would.
        		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
        			if (radio.audioService.getState() == PlayerState.Paused) {
		            	if (radio.nowPlayingTimer != null) {
		                    radio.nowPlayingTimer.startBlinking();
		            	}
        			}
        		}
	        }
		} else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist; expand it instead
			radio.expandPlaylist();
		} else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The playlist has just been expanded.
			// Give it to the service too if the service has no playlist or plays this one
			boolean servicePlayingThisPlaylist
				= (radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
	        RepeatMode rptMode = RepeatMode.OFF;
			PlaylistMode plMode = radio
					.getPlaylistMode();
            Playlist pl = Radio103540_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
            	radio.playlist = pl;
        		radio.playlist.setRepeatMode(rptMode);
        		radio.playlist.setPlaylistMode(plMode);
        		// Sync the service's playlist
        		radio.syncServicePlaylist(radio.playlist);
        		radio.refreshListView(radio.getListView());
		        if (servicePlayingThisPlaylist) {
        			radio.audioService.setPlaylist(radio.playlist);
        			radio.audioService.notifyPlaylistChanged();
        		}
			}
        	// Progress is hidden whether or not a playlist came back, ending the spinner that
        	// expandPlaylist started.
        	radio.hideRefreshProgress();
		} else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// The Radio103540_PlaylistManager has just saved.
		} else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The Radio103540_PlaylistManager reported an error
			String statusMsg = intent.getStringExtra(
					"net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
			// A missing status is ignored; a present one must be a PlaylistStatus name, or valueOf
			// throws IllegalArgumentException.
			if (statusMsg != null) {
				PlaylistStatus status
						= PlaylistStatus.valueOf(statusMsg);
				switch (status) {
				// Only a failed expansion needs the refresh spinner removed; other statuses leave
				// the screen unchanged.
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
