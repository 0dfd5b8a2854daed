/*
 * Turns the audio service's broadcasts into updates of the radio list screen: playback state,
 * position ticks, now-playing text and error text. Every broadcast is dropped unless the service
 * is playing the activity's own playlist, so playback of another list never touches these
 * controls. The receiver reads the activity's package-visible fields (audioService, seekBar,
 * statusText) and calls its view helpers directly. The activity creates it with itself as
 * argument, registers it in onStart and unregisters it in onStop.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103548$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio103548 activity;

  public Radio103548$AudioServiceReceiver(Radio103548 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Checked before the action is looked at, so even ERROR text from a service playing another
    // playlist is ignored.
    if (!this.activity.isServicePlayingPlaylist())
      return;
    if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action))
    {
      String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
      intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
      if (stateName == null)
        return;
      PlayerState state;
      try
      {
        // An unknown state name throws here; returning leaves the controls exactly as they were.
        state = PlayerState.valueOf(stateName);
      }
      catch (IllegalArgumentException exp)
      {
        return;
      }
      switch (state)
      {
      case Preparing:
        if (this.activity.audioService != null)
          this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
        // Passing true hides the play button and shows pause.
        this.activity.updatePlayPauseButtons(true);
        this.activity.stopTimeBlink();
        if (this.activity.seekBar != null)
          this.activity.seekBar.setProgress(0);
        this.activity.showCurrentTime("0:00");
        break;
      case Stopped:
        this.activity.resetSeekBar();
        this.activity.updatePlayPauseButtons(false);
        this.activity.stopTimeBlink();
        // The title is blanked only when it isn't already the no-track text, so that message stays
        // on screen.
        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          this.activity.setTrackTitle("");
        break;
      case Playing:
        this.activity.updateNowPlaying();
        this.activity.updatePlayPauseButtons(true);
        this.activity.stopTimeBlink();
        break;
      case Paused:
        this.activity.updatePlayPauseButtons(false);
        this.activity.startTimeBlink();
        break;
      default:
        break;
      }
      // Reached for every parsed state, including ones without a case, so the list rows redraw
      // with the new state.
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
      return;
    }
    if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action))
    {
      if (this.activity.seekBar != null)
      {
        int seekPosition = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
        this.activity.seekBar.setProgress(seekPosition);
        this.activity.showCurrentTime(TimeFormatter.formatTime(seekPosition));
        return;
      }
      // Without a cached seek bar only the time label moves.
      int seekPosition = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
      this.activity.showCurrentTime(TimeFormatter.formatTime(seekPosition));
      return;
    }
    if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String nowPlayingText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
      // An empty text becomes the no-track message; a non-empty one is blanked while the service
      // is stopped and the title shows something other than no-track, matching the Stopped case
      // above.
      if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
      {
        nowPlayingText = this.activity.getString(R.string.no_track);
      }
      else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
      {
        nowPlayingText = "";
      }
      this.activity.setTrackTitle(nowPlayingText);
      return;
    }
    // TRACK_CHANGED, and any other action except ERROR, ends here without changes.
    if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action))
      return;
    if (!"net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action))
      return;
    String errorMessage = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
    // A null message keeps the current title.
    if (errorMessage == null)
      return;
    this.activity.setTrackTitle(errorMessage);
  }
}
