/*
 * Turns the player service's broadcasts into updates of the activity's controls, but only while
 * the service is playing the activity's own playlist. STATE_CHANGED picks a branch by the
 * PlayerState named in its extra, then tells the list adapter to redraw. POSITION_CHANGED moves
 * the seek bar and time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as
 * the title. All work goes through the activity given to the constructor, its package-visible
 * fields and its static helpers.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103605$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio103605 activity;

	public Radio103605$AudioServiceReceiver(Radio103605 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts from a service that plays another playlist are dropped, so this screen keeps
		// showing its own list's state.
		if (activity.isPlayingThisPlaylist())
		{
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action))
			{
				String stateTag = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");

				int player = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);

				// PlayerState.valueOf throws IllegalArgumentException for a name it does not know
				// and NullPointerException when the state extra is missing.
				switch (PlayerState.valueOf(stateTag))
				{
				case Preparing:
					if (activity.audioService != null)
					{
						Radio103605.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					}
					Radio103605.showPlayPause(activity, true);
					Radio103605.stopTimeBlink(activity);
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					Radio103605.showTimeText(activity, "0:00");
					break;

				case Stopped:
					Radio103605.resetPosition(activity);
					Radio103605.showPlayPause(activity, false);
					Radio103605.stopTimeBlink(activity);
					// The title is cleared on stop unless it already reads no_track, so that
					// placeholder stays visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						Radio103605.showTrackTitle(activity, "");
					}
					break;

				case Playing:
					Radio103605.isAlbumArtEnabled();
					Radio103605.isRadioPlayer();
					activity.refreshPlaybackUi();
					Radio103605.showPlayPause(activity, true);
					Radio103605.stopTimeBlink(activity);
					break;

				case Paused:
					Radio103605.showPlayPause(activity, false);
					Radio103605.startTimeBlink(activity);
					break;

				default:
					break;
				}

				// Redrawn after every state change so the rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action))
			{
				// Without a seek bar only the time text moves; a missing extra counts as position
				// 0.
				if (activity.seekBar != null)
				{
					int currentTime = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(currentTime);
					Radio103605.showTimeText(activity, Radio103605.formatTime(currentTime));
				}
				else
				{
					Radio103605.isRadioPlayer();
					int currentTime = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

					Radio103605.showTimeText(activity, Radio103605.formatTime(currentTime));
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio103605.isNowPlayingEnabled();
				String nowPlaying = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track. Non-empty text is blanked while the
				// service is stopped and the title is not no_track, so a stopped player shows no
				// stale title.
				if (nowPlaying != null && nowPlaying.length() != 0)
				{
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
				}
				else
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				Radio103605.showTrackTitle(activity, nowPlaying);
			}
			else if (!"net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)
					&& "net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
				if (message != null)
				{
					Radio103605.showTrackTitle(activity, message);
				}
			}
		}
	}
}
