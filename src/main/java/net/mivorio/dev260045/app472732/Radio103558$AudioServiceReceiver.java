/*
 * Turns the audio service's broadcasts into updates of the player screen. State changes drive the
 * play and pause buttons, the seek bar, the blinking of the time text and a redraw of the list
 * rows. Position broadcasts move the seek bar and time text. Now-playing text and error broadcasts
 * set the track title. Every broadcast is ignored unless the service is playing the activity's own
 * playlist, and all updates go straight through the activity's package-visible fields and methods.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103558$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service references each broadcast updates; it is fixed by the
	 * constructor.
	 */
	final Radio103558 radio;
	
	public Radio103558$AudioServiceReceiver(Radio103558 radio)
	{
		super();
		this.radio = radio;
	}

	/**
	 * Maps the broadcast's state name to the enum. A missing or unknown name gives null, so
	 * onReceive drops the broadcast instead of throwing inside the receiver.
	 */
	private static PlayerState toPlayerState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context,
						  Intent broadcastIntent)
	{
		String action = broadcastIntent.getAction();
		// Tested first, so broadcasts that arrive while the service is unbound or playing another
		// playlist change nothing on this screen.
		if (!radio.isServicePlayingPlaylist()) {
			// Only broadcasts about this activity's playlist are handled
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = broadcastIntent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
			broadcastIntent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE",
										0);
			PlayerState newState = toPlayerState(stateName);
			if (newState == null) {
				return;
			}
			switch (newState) {
			case Stopped:
				radio.resetSeekBar();
				radio.updatePlayPauseButtons(false);
				radio.stopProgressBlink();
				// The title is blanked only when it shows something other than the no-track
				// string, so a stopped player keeps that placeholder.
				if (radio.statusText != null
					&& !radio.statusText.equals(radio.getString(R.string.no_track)))
				{
					radio.setTrackTitle("");
				}
				break;
			case Preparing:
				if (radio.audioService != null)
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
				radio.updatePlayPauseButtons(true);
				radio.stopProgressBlink();
				if (radio.seekBar != null)
					radio.seekBar.setProgress(0);
				radio.setTimeText("0:00");
				break;
			case Playing:
				radio.updateNowPlaying();
				radio.updatePlayPauseButtons(true);
				radio.stopProgressBlink();
				break;
			case Paused:
				radio.updatePlayPauseButtons(false);
				radio.startProgressBlink();
				break;
			default:
				break;
			}
			// Each handled state ends here, so the rows, which show the tracks' play state, are
			// redrawn.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
			// A missing SEEK_POSITION extra counts as 0. Without a seek bar, the time text is
			// still updated from the same position.
			if (radio.seekBar != null) {
				int seekPosition = broadcastIntent.getIntExtra(
						 "net.mivorio.dev260045.app472732.extra.SEEK_POSITION",
						 0);
				radio.seekBar.setProgress(seekPosition);
				radio.setTimeText(TimeFormatter.formatTime(seekPosition));
			}
			else {
				int seekPosition = broadcastIntent.getIntExtra(
						 "net.mivorio.dev260045.app472732.extra.SEEK_POSITION",
						 0);
				radio.setTimeText(TimeFormatter.formatTime(seekPosition));
			}
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlaying = broadcastIntent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
			// An empty or missing text falls back to the no-track string. A non-empty text is
			// blanked while the service is stopped and the title shows something else, which
			// matches the Stopped case above.
			if (nowPlaying == null || nowPlaying.length() == 0) {
				nowPlaying = radio.getString(R.string.no_track);
			}
			else if (radio.audioService != null
					&& radio.audioService.getState() == PlayerState.Stopped
					&& radio.statusText != null
					&& !radio.statusText.equals(radio.getString(R.string.no_track)))
			{
				nowPlaying = "";
			}
			radio.setTrackTitle(nowPlaying);
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no handling here
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
			String errorText = broadcastIntent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
			if (errorText != null) {
				radio.setTrackTitle(errorText);
			}
		}
	}    		
}
