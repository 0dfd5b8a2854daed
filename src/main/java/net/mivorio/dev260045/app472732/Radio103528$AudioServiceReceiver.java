/*
 * Updates the playlist screen from the audio service's broadcasts. It handles state changes, seek
 * position, now-playing text and error messages, and it acts only while the service is playing the
 * activity's own playlist. Each action string picks one branch. A state change sets button
 * visibility, blinking of the time label, the seek bar and the time text, and then redraws the
 * list rows. The receiver reads and writes the package-visible fields of Radio103528 directly, so
 * it relies on delivery on the main thread, which registerReceiver without a Handler provides.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** AudioServiceReceiver handles audio service changes, such as state changes, track changes, and
 * error notifications.
 */
public class Radio103528$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Set once by the constructor. onStart creates this receiver and registers it, and onStop
   * unregisters it and drops it.
   */
  final Radio103528 activity;

  public Radio103528$AudioServiceReceiver(Radio103528 activity)
  {
    this.activity = activity;
  }

  /**
   * onReceive() processes broadcast intents from the audio service changing state.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // Broadcasts are ignored entirely while the service plays a different playlist, so this screen
    // never shows another list's playback.
    if (activity.isPlayingPlaylist())
    {
      if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action))
      {
        // Get current state.
        String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");

        intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);

        // valueOf needs the extra to be the exact name of a PlayerState constant, which the
        // service is expected to send.
        PlayerState state = PlayerState.valueOf(stateName);

        switch(state)
        {
        // A new track is starting. The title is read from the service, the pause button is shown,
        // blinking stops, and the seek bar and time are reset to zero.
        case Preparing:
          if (activity.audioService != null)
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          activity.updatePlayPauseVisibility(true);
          if ((activity.progressHelper != null) && (activity.timeCurrentView != null))
          {
            activity.progressHelper.stopBlinking();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
          activity.setTimeText("0:00");
          break;
        // refreshPlaybackState writes the current position and, while playing, posts
        // progressUpdater to keep the time moving.
        case Playing:
          // Refresh playback state.
          activity.refreshPlaybackState();
          // Hide play button.
          activity.updatePlayPauseVisibility(true);
          if ((activity.progressHelper != null) && (activity.timeCurrentView != null))
          {
            activity.progressHelper.stopBlinking();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          break;
        // A paused player shows the play button and makes the time label blink through
        // progressHelper.
        case Paused:
          // Show play button.
          activity.updatePlayPauseVisibility(false);
          if (activity.progressHelper != null)
            activity.progressHelper.startBlinking();
          break;
        // onStop sets seekBar to null, so the view is looked up again before it is reset.
        case Stopped:
          // Set progress and seek position to 0
          if (activity.seekBar == null)
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
          if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
          activity.setTimeText("0:00");
          // Show play button.
          activity.updatePlayPauseVisibility(false);
          if ((activity.progressHelper != null) && (activity.timeCurrentView != null))
          {
            activity.progressHelper.stopBlinking();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          // Clear the track title unless it shows "no track".
          if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
            activity.setTrackTitle("");
          break;
        default:
          break;
        }
        // Every visible row is rebound, even for states the switch does not handle.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

      if (adapter != null)
        adapter.notifyDataSetChanged();
      }
      else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action))
      {
        // The same position goes to the seek bar and, after formatting, to the time label. Without
        // a seek bar, only the label changes.
        if (activity.seekBar != null)
        {
          int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

          activity.seekBar.setProgress(position);
          activity.setTimeText(TimeFormatter.formatTime(position));
        }
        else
        {
          int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

          activity.setTimeText(TimeFormatter.formatTime(position));
        }
      }
      else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");

        // Missing or empty text shows the no_track string. Non-empty text is blanked while the
        // service is Stopped, unless the title already reads no_track.
        if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
        {
          if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) &&
            (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
          {
            nowPlayingText = "";
          }
        }
        else
          nowPlayingText = activity.getString(R.string.no_track);
        activity.setTrackTitle(nowPlayingText);
      }
      else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action))
      {
        // Track changes need no handling here.
      }
      else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action))
      {
        // A null message leaves the current title in place.
        String message = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");

        if (message != null)
          activity.setTrackTitle(message);
      }
    }
  }
}
