/*
 * Turns the audio service's broadcasts into updates of the radio list activity's controls, reading
 * and writing the activity's package-visible fields such as seekBar, timeView, progressTimer and
 * statusText. Every broadcast is dropped unless the activity's playlist is the one the service is
 * playing. A state change resets or keeps the seek bar and time, swaps the play and pause buttons,
 * starts or stops the blinking of the time, and then redraws the list. Position changes update the
 * time, and text changes and errors update the track title. The activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103630$AudioServiceReceiver extends BroadcastReceiver {
  public Radio103630$AudioServiceReceiver(Radio103630 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // This is checked first, so a service busy with another playlist never changes this screen.
    if (this.activity.isServicePlayingList()) {
      if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".
              equals(action)) {
        String stateStr = intent.getStringExtra(
                "net.mivorio.dev260045.app472732.extra.STATE");
        intent.getIntExtra(
                "net.mivorio.dev260045.app472732.extra.PLAYER_TYPE",
                0);
        // valueOf throws if the STATE extra is missing or is not the name of a PlayerState
        // constant, so the sender must always include a valid one.
        PlayerState playerState = PlayerState.valueOf(stateStr);
        switch (playerState) {
          case Stopped:
            // The activity's onStop clears the seek bar reference, so the view is looked up again
            // here before it is reset.
            if (this.activity.seekBar == null) {
              this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
            }
            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setTimeText("0:00");
            this.activity.updatePlayButtons(false);
            if (this.activity.progressTimer != null && this.activity.timeView != null) {
              this.activity.progressTimer.stopBlinking();
              this.activity.timeView.setVisibility(View.VISIBLE);
            }
            // On stop the title is cleared, unless it already shows the no-track text, which is
            // kept.
            if (this.activity.statusText != null && !this.activity.statusText.equals(
                    this.activity.getString(R.string.no_track))) {
              this.activity.setTrackTitle("");
            }
            break;
          case Preparing:
            if (this.activity.audioService != null) {
              this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            }
            this.activity.updatePlayButtons(true);
            if (this.activity.progressTimer != null && this.activity.timeView != null) {
              this.activity.progressTimer.stopBlinking();
              this.activity.timeView.setVisibility(View.VISIBLE);
            }
            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setTimeText("0:00");
            break;
          case Playing:
            this.activity.updateNowPlaying();
            this.activity.updatePlayButtons(true);
            if (this.activity.progressTimer != null && this.activity.timeView != null) {
              this.activity.progressTimer.stopBlinking();
              this.activity.timeView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            this.activity.updatePlayButtons(false);
            if (this.activity.progressTimer != null) {
              this.activity.progressTimer.startBlinking();
            }
            break;
          default:
            break;
        }
        // This runs after every state, so the list rows redraw to match the new player state.
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".
              equals(action)) {
        // Both branches show the position as time text; only the seek bar update depends on that
        // view having been found.
        if (this.activity.seekBar != null) {
          int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeText(TimeFormatter.formatTime(position));
        } else {
          int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
          this.activity.setTimeText(TimeFormatter.formatTime(position));
        }
      } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String statusText = intent.getStringExtra(
                "net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
        // Empty or missing text becomes the no-track string. Otherwise, while the service is
        // stopped and the title isn't already the no-track text, the new text is replaced by an
        // empty title.
        if (statusText == null || statusText.length() == 0) {
          statusText = this.activity.getString(R.string.no_track);
        } else if (this.activity.audioService != null
                && this.activity.audioService.getState() == PlayerState.Stopped
                && this.activity.statusText != null
                && !this.activity.statusText.equals(
                this.activity.getString(R.string.no_track))) {
          statusText = "";
        }
        this.activity.setTrackTitle(statusText);
      } else if (!"net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)
              && "net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches here, because TRACK_CHANGED fails the first test; a missing message
        // leaves the title unchanged.
        String msg = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
        if (msg != null) {
          this.activity.setTrackTitle(msg);
        }
      }
    }
  }

  /**
   * Set once by the constructor and used on every receive.
   */
  final Radio103630 activity;
}
