/*
 * Copies audio service broadcasts onto the Radio103638 screen. State changes reset or refresh the
 * play/pause buttons, seek bar, time text and title blink. Position updates move the seek bar and
 * time text, and now-playing text and errors set the track title. Every broadcast is ignored
 * unless the activity's playlist is the one the service is playing. After each state change the
 * list adapter is told to redraw, so the rows can show the new state. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103638$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio103638 activity;

	public Radio103638$AudioServiceReceiver(Radio103638 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// React only when the service is playing this activity's playlist, so that broadcasts
		// about another list cannot overwrite this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
				String 		stateString = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");

				intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must include
				// a valid PlayerState name.
				switch (PlayerState.valueOf(stateString)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						// Passing true while preparing shows the pause button before audio
						// actually starts.
						activity.updatePlayPauseButtons(true);
						
						// Stop any blink started on pause and force the time view visible, so it
						// cannot be left in a blinked-off state.
						if ((activity.timeCurrentView != null) && (activity.progressTimer != null)) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						// Preparing starts a new track, so the progress and the time restart from
						// zero.
						activity.setTimeText("0:00");
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						
						if (activity.progressTimer != null) {
							// A paused player makes the time display blink; the other states stop
							// the blinking.
							activity.progressTimer.startBlinking();
						}
						break;
					
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						
						if ((activity.timeCurrentView != null) && (activity.progressTimer != null)) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					case Stopped:
						if (activity.seekBar == null) {
							// onStop nulls seekBar, so the bar is looked up again here and the
							// reset still reaches it.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setTimeText("0:00");

						activity.updatePlayPauseButtons(false);
						
						if ((activity.timeCurrentView != null) && (activity.progressTimer != null)) {
							activity.progressTimer.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (activity.statusText != null) {
							// On stop the title is cleared, unless it already shows the no_track
							// placeholder.
							if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
								activity.setTrackTitle("");
							}
						}
						break;
					
					default:
						break;
				}
				
				// The cast assumes the list adapter is a BaseAdapter; notifying it redraws the
				// rows for the new player state.
				BaseAdapter itemAdapter = (BaseAdapter) activity.getListAdapter();

				if (itemAdapter != null) {
					itemAdapter.notifyDataSetChanged();
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0; without a seek bar only the time text
					// is updated.
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.formatTime(position));
				}
				else {
					int 		position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					
					activity.setTimeText(TimeFormatter.formatTime(position));
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingTrackTitle = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");

				// A missing or empty text falls back to the no_track string.
				if ((nowPlayingTrackTitle == null) || (nowPlayingTrackTitle.length() == 0)) {
					nowPlayingTrackTitle = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null) {
						// While the player is stopped, a real title is blanked instead, unless the
						// screen already shows no_track.
						if (activity.audioService.getState() == PlayerState.Stopped) {
							final String no_track = activity.getString(R.string.no_track);

							if ((activity.statusText != null)
								&& (activity.statusText.equals(no_track) == false)) {
								nowPlayingTrackTitle = "";
							}
						}
					}
				}

				activity.setTrackTitle(nowPlayingTrackTitle);
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {	// Intent error message included
				String notificationText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");

				if (notificationText != null) {
					activity.setTrackTitle(notificationText);
				}
			}
		}
	}

}
