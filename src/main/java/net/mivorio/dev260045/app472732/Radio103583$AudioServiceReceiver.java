/*
 * Turns player broadcasts into updates of Radio103583's title, time text, seek bar, play and pause
 * buttons and time blink. A state change updates the controls for its PlayerState and then redraws
 * the list. Position broadcasts move the seek bar and the time, and text and error broadcasts set
 * the title. The activity registers it in onStart and removes it in onStop, and it is registered
 * without a handler, so onReceive runs on the main thread.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts into the activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist.
 */
public class Radio103583$AudioServiceReceiver extends BroadcastReceiver {

	public Radio103583$AudioServiceReceiver(Radio103583 activity) {
		this.activity = activity;
	}

	/**
	 * The activity whose fields and views the handlers change, set once in the constructor.
	 */
	final Radio103583 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingThisPlaylist is false while audioService or playlist is null, so nothing is
		// shown before the service connects and a playlist is loaded.
		if (activity.isPlayingThisPlaylist()) {
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
				// valueOf throws if the STATE extra is missing or not a PlayerState name.
				switch (PlayerState.valueOf(intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE"))) {
					// The pause button is shown already while preparing, and the time display is
					// reset to zero.
					case Preparing:
						// The title is taken straight from the service because updateNowPlaying
						// sets it only when no title view is cached.
						if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;
					case Stopped:
						// onStop sets seekBar to null, so it is looked up again here before being
						// reset to 0.
						if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						activity.updatePlayButtons(false);
						activity.stopBlinking();
						// Clears the title on stop unless it already shows the no_track placeholder.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						// updateNowPlaying also posts the one-second position updater while the
						// service is playing.
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						activity.stopBlinking();
						break;
					// Paused starts the blink, which Playing, Preparing and Stopped stop again.
					case Paused:
						activity.updatePlayButtons(false);
						activity.progressTimer.startBlinking();
						break;
				}
				// The list is redrawn so the row state follows the player.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing extra counts as position 0.
				int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
				if (activity.seekBar != null) activity.seekBar.setProgress(position);
				activity.setTimeText(TimeFormatter.formatTime(position));
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While stopped, real text is blanked
				// unless the title already shows the placeholder.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMessage != null) activity.setTrackTitle(errorMessage);
			}
		}
	}
}
