/*
 * Turns the audio service's broadcasts into changes on the list screen: the play and pause
 * buttons, the blinking time, the seek bar, the track title and the list rows. Each call reads the
 * action and acts only while the activity's playlist matches the service's, as
 * isServicePlayingPlaylist decides; otherwise the broadcast is dropped. State changes switch the
 * buttons and the blink timer. Position changes move the seek bar and the time text. Text changes
 * set the title, and errors replace it with the message. All work goes straight to the activity's
 * package-visible fields, so any of those views may be null and is checked or looked up first.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Processes service events
 */
public class Radio103540$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose views, service reference and helpers every branch reads and writes; it is
	 * fixed at construction.
	 */
	final Radio103540 radio;

	public Radio103540$AudioServiceReceiver(Radio103540 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only handle broadcasts while the service plays this playlist
		if (!radio
				.isServicePlayingPlaylist()) {
			// The broadcast doesn't apply to this playlist
		} else if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED"
				.equals(action)) {
			String state = intent
					.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
			intent.getIntExtra(
					"net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
			
			// PlayerState.valueOf throws on a null or unknown name, so the STATE extra must carry
			// one of the enum's constant names.
			switch (PlayerState.valueOf(state)) {
			// Preparing means a new track is starting. The title is taken from the service, Pause
			// is shown if the service plays this list, the blinking stops, and the seek bar and
			// time go back to zero.
			case Preparing:
				if (radio.audioService != null) {
					radio.setTrackTitle(radio.audioService
							.getNowPlayingText());
				}
				radio.updatePlayPauseVisibility(true);
				if (radio.nowPlayingTimer != null
						&& radio.currentTimeView !=  null) {
					// After stopBlinking the time view is forced visible, so whatever state the
					// blinking left it in, the time stays shown.
					radio.nowPlayingTimer.stopBlinking();
					radio.currentTimeView
							.setVisibility(View.VISIBLE);
				}
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				radio.setTimeText("0:00");
				break;
			case Playing:
				radio.updateNowPlaying();
				radio.updatePlayPauseVisibility(true);
				if (radio.nowPlayingTimer != null
						&& radio.currentTimeView != null) {
					radio.nowPlayingTimer.stopBlinking();
					radio.currentTimeView
							.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				radio.updatePlayPauseVisibility(false);
				if (radio.nowPlayingTimer != null) {
					radio.nowPlayingTimer.startBlinking();
				}
				break;
			case Stopped:
				// The activity's onStop sets seekBar to null, so a Stopped broadcast looks the bar
				// up again from the layout before resetting it.
				if (radio.seekBar == null) {
					radio.seekBar = (SeekBar) radio.findViewById(
							R.id.seekbar);
				}
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				radio.setTimeText("0:00");
				radio.updatePlayPauseVisibility(false);
				if (radio.nowPlayingTimer != null
						&& radio.currentTimeView !=  null) {
					radio.nowPlayingTimer.stopBlinking();
					radio.currentTimeView
							.setVisibility(View.VISIBLE);
				}
				// The title is cleared only when a real status is showing; a null status or the
				// no_track text stays as it is.
				if (radio.statusText == null || 
						radio.statusText.equals(radio.getString(R.string.no_track))) {
					// Nothing to clear
				} else {
					radio.setTrackTitle("");
				}
				break;
			default:
				break;
			}
			// The rows are redrawn after every state broadcast, including states the switch
			// ignores, so the adapter reads the new state of the playlist.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED"
				.equals(action) 
	        		&& radio.seekBar != null) {
                // Two position branches split on whether a seek bar exists: with one, the bar and
                // the text both move; without one, only the text changes. A missing extra counts
                // as 0.
                int position = intent
                		.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                radio.seekBar.setProgress(position);
            	radio.setTimeText(TimeFormatter.formatTime(position));
		} else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED"
				.equals(action) 
	        		&& radio.seekBar == null) {
                int position = intent
                		.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
            	radio.setTimeText(TimeFormatter.formatTime(position));
		} else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED"
		        		.equals(action)) {
            String trackTitle = intent
            		.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
            // A missing or empty text falls back to no_track, so the title view never shows blank
            // because of an empty extra.
            if (trackTitle == null || trackTitle.length() == 0) {
            	trackTitle = radio.getString(R.string.no_track);
            } else {
	            // A stopped player clears any status other than "no track"
	            if (radio.audioService != null
	            		&& radio.audioService.getState() == PlayerState.Stopped
	            		&& radio.statusText != null
	            		&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
	            	// With the player stopped and a real status showing, the new text becomes an
	            	// empty title, as the Stopped state branch does.
	            	trackTitle = "";
	            }
            }
            radio.setTrackTitle(trackTitle);
		} else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED"
				.equals(action)) {
		} else if ("net.mivorio.dev260045.app472732.broadcast.ERROR"
				.equals(action)) {
            String errorMsg = intent.getStringExtra(
            		"net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title as it is.
            if (errorMsg != null) {
	            radio.setTrackTitle(errorMsg);
            }
		}
	}
	
}
