/*
 * Mirrors the audio service's broadcasts into the station activity's play and pause buttons, seek
 * bar, elapsed time and track title. Every action is dropped unless isPlayingPlaylist reports that
 * the bound service holds the activity's own playlist, so broadcasts about another list never
 * touch this screen. STATE_CHANGED picks buttons, time blinking and seek reset by player state and
 * then redraws the list rows. POSITION_CHANGED moves the seek bar and time text, while
 * NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title through setTrackTitle. The receiver reads
 * and writes the activity's package-visible fields directly; the activity creates and registers it
 * in onStart and unregisters it in onStop.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103552$AudioServiceReceiver extends BroadcastReceiver {

   /**
    * The activity whose views, service reference and helpers every branch uses; set once by the
    * constructor.
    */
   final Radio103552 activity;

   public Radio103552$AudioServiceReceiver(Radio103552 activity) {
      super();
      this.activity = activity;
   }

   @Override public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      // isPlayingPlaylist is false when no service is bound, when the activity has no playlist, or
      // when the service plays a different list, and in all those cases the broadcast is ignored.
      if (activity.isPlayingPlaylist()) {
         if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
            intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws NullPointerException when the STATE extra is missing and
            // IllegalArgumentException for a name that is not a PlayerState constant, so the
            // sender has to include a valid state name.
            PlayerState state = PlayerState.valueOf(stateName);

            switch (state) {
               case Playing:
                  // refreshPlaybackUi also reposts the progress updater one second later while the
                  // service is playing, which keeps the time text moving.
                  activity.refreshPlaybackUi();
                  activity.updatePlayButtons(true);

                  // Both references are checked because the time view is looked up lazily and may
                  // still be null; showing it after the blink stops means the time is visible
                  // whatever phase the blink ended in.
                  if (activity.progressTicker != null && activity.timeCurrentView != null) {
                     activity.progressTicker.stopBlinking();
                     activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  break;

               case Preparing:
                  // The title is taken from the service before the new track plays, and the seek
                  // bar and time go back to zero so no position from the previous track stays on
                  // screen.
                  if (activity.audioService != null)
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  activity.updatePlayButtons(true);
                  if (activity.progressTicker != null && activity.timeCurrentView != null) {
                     activity.progressTicker.stopBlinking();
                     activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeText("0:00");
                  break;

               case Paused:
                  activity.updatePlayButtons(false);

                  // updatePlayButtons(false) shows the play button, and the blinking time marks
                  // the paused state until Playing, Preparing or Stopped stops it.
                  if (activity.progressTicker != null)
                     activity.progressTicker.startBlinking();
                  break;

               case Stopped:
                  // onStop clears seekBar, so it is looked up again here before being reset to
                  // zero.
                  if (activity.seekBar == null) {
                     activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                  }
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeText("0:00");

                  activity.updatePlayButtons(false);

                  if (activity.progressTicker != null && activity.timeCurrentView != null) {
                     activity.progressTicker.stopBlinking();
                     activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  // The title is blanked unless it already reads the no-track string, so that
                  // message survives a stop. Example: statusText "Song A" becomes "", while the
                  // no-track text stays as it is.
                  if (activity.statusText != null && activity.statusText.equals(
                          activity.getString(R.string.no_track)) == false) {
                     activity.setTrackTitle("");
                  }
                  break;
            }
            // Runs after every recognised state; a null adapter, as before any playlist is shown,
            // is skipped.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }

         } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
            // A missing SEEK_POSITION extra counts as 0; without a seek bar only the formatted
            // time text is updated.
            if (activity.seekBar != null) {
               int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION",
                                                 0);
               activity.seekBar.setProgress(position);
               String time = TimeFormatter.formatTime(position);
               activity.setTimeText(time);
            } else {
               int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION",
                                                 0);
               String time = TimeFormatter.formatTime(position);
               activity.setTimeText(time);
            }

         } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                 action)) {
            String trackName = intent.getStringExtra(
                    "net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
            // A missing or empty text shows the no-track string. A non-empty text is replaced by
            // "" when the service is stopped and the title is not already the no-track string,
            // matching the Stopped branch above.
            if (trackName == null || trackName.length() == 0) {
               trackName = activity.getString(R.string.no_track);
            } else if (activity.audioService != null) {
               PlayerState playerState = activity.audioService.getState();
               if (playerState == PlayerState.Stopped) {
                  if (activity.statusText != null && activity.statusText.equals(
                          activity.getString(R.string.no_track)) == false) {
                     trackName = "";
                  }
               }
            }
            activity.setTrackTitle(trackName);

         } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {

         } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
            // A missing message leaves the current title unchanged.
            String messageText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
            if (messageText != null) {
               activity.setTrackTitle(messageText);
            }
         }
      }
   }

}
