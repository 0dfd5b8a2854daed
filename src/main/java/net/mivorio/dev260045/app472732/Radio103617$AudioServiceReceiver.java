/*
 * Turns audio service broadcasts into updates on the radio activity's controls, and does so only
 * while the service's playlist matches the activity's own. A state change sets the play and pause
 * buttons, the seek bar, the time text, the blinking and the title. It then redraws the list rows.
 * Position changes update the seek bar and the time text. Now-playing text and error broadcasts
 * set the title line. The activity registers this receiver in onStart and unregisters it in
 * onStop, so it only acts between those calls.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103617$AudioServiceReceiver extends BroadcastReceiver
{
	// Activity this broadcast receiver is attached to.
	final Radio103617 activity;

	public Radio103617$AudioServiceReceiver(Radio103617 activity)
	{
		this.activity = activity;
	}

	@Override public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		/*
		 * Only react to broadcasts while this activity's playlist is the one
		 * the service is playing.
		 */
		
		if (this.activity.isPlayingThisPlaylist())
		{
			if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
				intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
				
				/*
				 * Update the seek bar and enable buttons based on state of audio
				 * service.
				 */
				switch (PlayerState.valueOf(stateName))
				{
					// Preparing resets the display to a fresh track: it takes the title from the
					// service when bound, shows pause, stops blinking and puts progress at 0 and
					// the time at 0:00.
					case Preparing:
					{
						if (this.activity.audioService != null)
						{
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						if (this.activity.seekBar != null)
						{
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTimeText("0:00");
						break;
					}

					case Playing:
					{
						this.activity.updatePlaybackUi();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						break;
					}

					// Paused shows the play button and makes the time text blink until a Playing,
					// Preparing or Stopped state arrives.
					case Paused:
					{
						this.activity.updatePlayPauseButtons(false);
						this.activity.startTimeBlink();
						break;
					}

					case Stopped:
					{
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
	
						// The title is cleared only when the status shows something other than the
						// no_track string. A null status or a no_track status is left as it is.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
						{
							this.activity.setTrackTitle("");
						}
						
						break;
					}

					default:
					{
						break;
					}
				}

				// The rows are redrawn after every state change so that each row reflects the new
				// player state.
				final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action))
			{
				if (this.activity.seekBar != null)
				{
					// A missing SEEK_POSITION extra counts as 0, so the bar goes to the start and
					// the time reads 0:00.
					final int offset = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(offset);
					this.activity.setCurrentTimeText(TimeFormatter.formatTime(offset));
				}
				else
				{
					// The seek bar is null after onStop until resetProgress looks it up again, so
					// only the time text follows the position here.
					int progress = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
					this.activity.setCurrentTimeText(TimeFormatter.formatTime(progress));
				}
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
				/*
				 * An empty text means there is no track.
				 */
				if (text == null || text.length() == 0)
				{
					text = this.activity.getString(R.string.no_track);
				}
				else
				{
					/*
					 * If we were stopped, clear the text.
					 */
					if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped)
					{
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
						{
							text = "";
						}
					}
				}

				this.activity.setTrackTitle(text);
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do.
			}
			else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action))
			{
				// A broadcast with no message leaves the current title unchanged.
				final String msg = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
				if (msg != null)
				{
					this.activity.setTrackTitle(msg);				
				}
			}
		}
	}
}
