/*
 * Passes audio-service broadcasts on to the activity's playback controls, but only while the
 * service holds the activity's own playlist. The action string picks a branch. A state change
 * redraws the buttons, clock and title and then the list rows. A position change moves the seek
 * bar and clock. A text or error change rewrites the title line.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103613$AudioServiceReceiver extends BroadcastReceiver {
	final Radio103613 activity;

	/**
	 * Keeps the activity whose views and static helpers each broadcast updates; onStart creates a
	 * new receiver each time it registers one.
	 */
	public Radio103613$AudioServiceReceiver(Radio103613 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist are dropped, so the controls never show a different
		// list's state.
		if (activity.isPlaylistPlaying()) {
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
				intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the extra is missing.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						// Shows the service's now-playing text while the track prepares; the seek
						// bar and clock then restart from zero.
						Radio103613.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					}
					Radio103613.showPlayingButtons(activity, true);
					Radio103613.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio103613.showCurrentTime(activity, "0:00");
					break;
				case Stopped:
					Radio103613.resetSeekBar(activity);
					Radio103613.showPlayingButtons(activity, false);
					Radio103613.stopTimeBlink(activity);
					// The title is blanked only when it is not already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						Radio103613.showTrackTitle(activity, "");
					}
					break;
				case Playing:
					Radio103613.usesSimulcast();
					Radio103613.showsElapsedTime();
					activity.updateNowPlaying();
					Radio103613.showPlayingButtons(activity, true);
					Radio103613.stopTimeBlink(activity);
					break;
				case Paused:
					Radio103613.showPlayingButtons(activity, false);
					Radio103613.startTimeBlink(activity);
					break;
				default:
					break;
				}

				// The rows are redrawn after every state broadcast, including states the switch
				// ignores.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the clock text changes; a missing position extra reads
				// as 0 in both branches.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
	
					activity.seekBar.setProgress(position);
					Radio103613.showCurrentTime(activity, Radio103613.formatTime(position));
				}
				else {
					Radio103613.showsElapsedTime();
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

					Radio103613.showCurrentTime(activity, Radio103613.formatTime(position));
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio103613.showsNowPlayingText();
				String text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");

				// A null or empty text becomes the no-track string. A real text is blanked while
				// the service is stopped, unless the title already shows the no-track string.
				if (text == null ||
						text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				Radio103613.showTrackTitle(activity, text);
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (error != null) {
					Radio103613.showTrackTitle(activity, error);
				}
			}
		}
	}
}
