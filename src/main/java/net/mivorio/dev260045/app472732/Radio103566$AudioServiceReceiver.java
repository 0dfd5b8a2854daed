/*
 * Turns the audio service's broadcasts into updates of the radio activity's screen: player state,
 * seek position, now-playing text and errors. The activity registers it in onStart and unregisters
 * it in onStop. It writes straight into the activity's package-visible fields and helpers. Every
 * broadcast is ignored unless the activity's playlist is the one the service is playing, so a
 * service busy with another list cannot overwrite this screen.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103566$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every handler reads and changes the activity's views and state
     * through it.
     */
    final Radio103566 activity;

    public Radio103566$AudioServiceReceiver(Radio103566 frame) {
        activity = frame;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlaybackActive()) {
            if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                        intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");

                intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);

                // The extra must hold the exact name of a PlayerState constant; a missing or
                // unknown name makes valueOf throw.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            String trackName = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(trackName);
                        }
                        // Preparing shows the pause button and restarts the clock at zero, e.g. a
                        // new track starting while the old one stood at 3:10 shows 0:00 at once.
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Stopped:
                        // resetSeekBar also looks up a missing seek bar and sets the time to 0:00,
                        // so Stopped needs no separate time reset.
                        activity.resetSeekBar();

                        activity.updatePlayPauseButtons(false);

                        activity.stopTimeBlink();

                        // The title is blanked unless it already shows the no-track text, so that
                        // message survives a stop; a null statusText leaves the title as it is.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // updatePlayerUi refreshes the time and schedules the once-a-second tick
                        // while the service reports playing.
                        activity.updatePlayerUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // While paused the time display blinks until a later state calls
                        // stopTimeBlink.
                        activity.startTimeBlink();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the list can show the current
                // track's new state; the cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar the position moves both the bar and the clock; without one only
                // the clock changes. A missing extra reads as 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);

                    activity.setTimeText(TimeFormatter.formatTime(position));
                } else {
                    int position =
                            intent.getIntExtra(
                                    "net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);

                    activity.setTimeText(TimeFormatter.formatTime(position));
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                        intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");

                // Empty or null text becomes the no-track message. Otherwise, while the service is
                // stopped and the title holds something other than that message, the title is
                // blanked; e.g. stopped with title 'Song A' and new text 'Song B' gives an empty
                // title.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlayerState playerState =
                            activity.audioService.getState();

                    if (playerState == PlayerState.Stopped) {
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }

                activity.setTrackTitle(text);
            } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
                String message =
                        intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");

                // An error without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
