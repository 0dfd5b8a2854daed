/*
 * Turns the audio service's broadcasts into updates of the playlist screen it was built with: play
 * state, seek position, now-playing text and errors. Every action is dropped unless that screen's
 * isPlayingPlaylist reports the service is on the same playlist, so playback of another list never
 * changes this screen. State changes update the play and pause buttons, the blinking time label,
 * the title and the list rows, while position changes move the seek bar and time label. The
 * receiver reads the screen's package-visible fields directly, such as audioService, seekBar and
 * statusText.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103577$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and fields are updated; set once by the constructor.
     */
    final Radio103577 activity;

    public Radio103577$AudioServiceReceiver(Radio103577 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean ours = activity.isPlayingPlaylist();

        if (ours) {
            if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
                final int playerType = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
                // A missing STATE extra or one that names no PlayerState makes valueOf throw.
                final PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updateControls(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updateControls(false);
                        // Paused starts the time label blinking; Playing, Preparing and Stopped
                        // each stop it.
                        activity.startTimeBlink();
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updateControls(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            // A preparing track starts at zero, so bar and label are reset here
                            // and later POSITION_CHANGED broadcasts move them on.
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updateControls(false);
                        activity.stopTimeBlink();
                        // The title is blanked on stop, but a title that already reads the
                        // no-track text is left as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, whatever the state; the cast expects
                // the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
                final int position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(position);
                    // The time label follows the position even when the seek bar has not been
                    // looked up yet.
                    activity.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    activity.setCurrentTime(TimeFormatter.formatTime(position));
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String name = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
                String text = null;
                // An empty or missing name shows the no-track text. A real name is still shown as
                // blank while the service is stopped, unless the title already reads the no-track
                // text.
                if (name == null || name.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    text = name;
                    if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
                // Ignore.
            }  else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
                final String errorText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    // A null ERROR_MESSAGE leaves the title unchanged.
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
