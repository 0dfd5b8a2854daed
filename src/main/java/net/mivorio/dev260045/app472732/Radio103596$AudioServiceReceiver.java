/*
 * Turns the audio service's broadcasts into screen updates on a Radio103596 activity. Play-state
 * changes switch the play and pause buttons, the elapsed time, the seek bar and the blinking of
 * the time view. Position broadcasts move the seek bar and time, text broadcasts set the track
 * title, and error broadcasts show their message as the title. Each broadcast is dropped unless
 * the activity's playlist is the one the service holds. The receiver reads and writes the
 * activity's package-visible fields directly and reaches its private methods through the
 * activity's static helpers.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103596$AudioServiceReceiver extends BroadcastReceiver {

	public Radio103596$AudioServiceReceiver(Radio103596 activity) {
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts from a service playing some other playlist are dropped whole, so a screen
		// showing a different list never has its buttons, time or title changed.
		if (activity.isPlayingThisPlaylist()) {
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
				String playerStatePName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
				intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException when the name matches no PlayerState
				// constant, and NullPointerException when the STATE extra is missing.
				PlayerState playerState1 = PlayerState.valueOf(playerStatePName);
				switch (playerState1) {
					// While a track prepares, the title is refreshed from the service, the pause
					// button shows, the time view stops blinking and is made visible, and the seek
					// bar and time restart at zero.
					case Preparing: {
						if (activity.audioService != null) {
							Radio103596.showTrackTitle(activity, activity.audioService.getNowPlayingText());
						}
						Radio103596.showPlayButtons(activity, true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Radio103596.showTimeText(activity, "0:00");
						break;
					}
					case Stopped: {
						// Only this case looks the seek bar up when it is still unknown; the
						// others skip it while it is null.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Radio103596.showTimeText(activity, "0:00");
						Radio103596.showPlayButtons(activity, false);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it is not already the no_track text, so a
						// no-track message stays on screen after a stop.
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							Radio103596.showTrackTitle(activity, "");
						}
						break;
					}
					// updateNowPlaying refreshes the time and buttons from the service and posts
					// the position updater when the service reports playing.
					case Playing:
						activity.updateNowPlaying();
						Radio103596.showPlayButtons(activity, true);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused shows the play button and starts the time view blinking; the seek bar
					// and time are left as they are.
					case Paused:
						Radio103596.showPlayButtons(activity, false);
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						break;
				}
				// The rows are redrawn after every state change so they can show the new play
				// state; the adapter is cast to BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
				// The position defaults to 0 when the extra is missing, and the time text is
				// updated even without a seek bar.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio103596.showTimeText(activity, TimeFormatter.formatTime(position));
				}
				else {
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					Radio103596.showTimeText(activity, TimeFormatter.formatTime(position));
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");

				// A missing or empty text falls back to the no_track string.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else {
					// While the service is stopped, new text is blanked unless the shown title is
					// already no_track, matching the Stopped case above.
					if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				Radio103596.showTrackTitle(activity, text);
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					Radio103596.showTrackTitle(activity, errorMessage);
				}
			}
		}
	}

	final Radio103596 activity;
}
