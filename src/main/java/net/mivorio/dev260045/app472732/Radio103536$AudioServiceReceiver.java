/*
 * Mirrors the audio service's playback broadcasts onto the activity's controls, but only while the
 * service is playing the same playlist the activity shows. The activity creates it in onStart with
 * itself as the target, registers it for five actions and unregisters it in onStop. Each broadcast
 * then drives the title, the play and pause buttons, the seek bar, the time text and its blink
 * through the activity's package-level methods and fields.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103536$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views are updated; set once by the constructor, which onStart calls with
     * the activity itself.
     */
    final Radio103536 activity;

    public Radio103536$AudioServiceReceiver(Radio103536 audioActivity) {
        super();
        activity = audioActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about any other playlist are ignored entirely, so playback started elsewhere
		// never changes this screen's buttons or title.
		boolean isPlayingThisPlaylist = activity.isServiceOnPlaylist();
		if (isPlayingThisPlaylist) {
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
				intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlayerState constant,
				// so every STATE_CHANGED broadcast has to carry a valid state name.
				switch (PlayerState.valueOf(state)) {
					// A track is starting: the pause button shows, any pause blink stops, and both
					// the bar and the time text are reset to zero.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					// On stop the title is cleared, unless it already shows the no-track string,
					// which is left in place.
					case Stopped:
						activity.resetPosition();
						activity.updatePlayButtons(false);
						activity.stopTimeBlink();
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						activity.stopTimeBlink();
						break;
					// Paused hides the pause button and starts blinking the time text; Playing and
					// Preparing stop that blink again.
					case Paused:
						activity.updatePlayButtons(false);
						activity.startTimeBlink();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the list can reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the time text is still updated, so the position shows even
				// when no bar has been looked up.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.formatTime(position));
				} else {
					int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.formatTime(position));
				}
			} else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. Otherwise, while the
				// service is stopped, any title other than the no-track string is blanked,
				// matching the Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
				// Errors replace the track title with the service's message; a broadcast without a
				// message changes nothing.
				if (message != null) activity.setTrackTitle(message);
			}
		}
	}

}
