/*
 * Turns audio-service broadcasts into updates of the owning Radio103634 activity's controls. State
 * changes switch the play/pause buttons, the time blinking and the seek bar; position changes move
 * the seek bar and time text; text and error broadcasts replace the track title. Every broadcast
 * is dropped unless the service holds the activity's own playlist. The receiver reads and writes
 * the activity's package-level fields directly (seekBar, progressTimer, currentTimeView,
 * statusText, audioService), so it relies on main-thread delivery from registerReceiver without a
 * handler.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103634$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The Radio103634 activity this is for.
	 */
	final Radio103634 radio;

	/**
	 * Create the receiver to handle messages from the audio service.
	 * 
	 * @param parent
	 *   The parent activity.
	 */
	public Radio103634$AudioServiceReceiver(Radio103634 parent)
	{
		super();
		radio = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isPlayingPlaylist is false while the service is unbound or holds a different playlist,
		// so no branch below touches views for playback the activity is not showing.
		if (radio.isPlayingPlaylist() == false)
		{
			return;
		}
		
		if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
			
			intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);

			// valueOf throws IllegalArgumentException for a name that is not a PlayerState
			// constant and NullPointerException when the extra is missing, so senders must supply
			// a valid state name.
			PlayerState state = PlayerState.valueOf(stateName);
			switch (state)
			{
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					// Making the time view visible again undoes any blinking left over from a
					// paused state.
					if (radio.progressTimer != null && radio.currentTimeView != null)
					{
						radio.progressTimer.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
					
				case Preparing:
					// A new track is starting, so the title comes from the service and the seek
					// bar and time are reset to zero before any position broadcast arrives.
					if (radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.progressTimer != null && radio.currentTimeView != null)
					{
						radio.progressTimer.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;

				case Stopped:
					// seekBar is cleared in onStop, so it is looked up again before it is reset.
					if (radio.seekBar == null)
					{
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.progressTimer != null && radio.currentTimeView != null)
					{
						radio.progressTimer.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.statusText != null)
					{
						// The no_track placeholder is kept when it is already shown; any other
						// title is blanked once playback stops.
						if (!radio.statusText.equals(radio.getString(R.string.no_track)))
						{
							radio.setTrackTitle("");
						}
					}
					break;

				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.progressTimer != null)
					{
						radio.progressTimer.startBlinking();
					}
					break;

				default:
					break;
			}
			
			// The list rows are redrawn against the new player state.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action))
		{
			if (radio.seekBar != null)
			{
				// A missing position extra reads as 0; without a seek bar the time text is still
				// updated.
				int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.formatTime(position));
			}
			else
			{
				int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
				radio.setTimeText(TimeFormatter.formatTime(position));
			}
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String newItem = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
			// An empty or missing text shows the no_track placeholder; a real text is blanked
			// instead while the service is stopped and the title is not the placeholder, matching
			// the Stopped case above.
			if (newItem == null || newItem.length() == 0)
			{
				newItem = radio.getString(R.string.no_track);
			}
			else
			{
				if (null != radio.audioService)
				{
					if (radio.audioService.getState() == PlayerState.Stopped)
					{
						if (null != radio.statusText)
						{
							if (!radio.statusText.equals(radio.getString(R.string.no_track)))
							{
								newItem = "";
							}
						}
					}
				}
			}
			radio.setTrackTitle(newItem);
		}
		else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action))
		{
			String errorText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
			// An error broadcast without a message leaves the title unchanged.
			if (null != errorText)
			{
				radio.setTrackTitle(errorText);
			}
		}
	}

}
