/*
 * Turns the audio service's broadcasts into updates of the owning Radio103571 screen: the seek
 * bar, time label, play and pause buttons, the blinking progress ticker, the track title and the
 * list rows. Every action is ignored unless isPlayingOurPlaylist reports that the service holds
 * this screen's playlist. STATE_CHANGED carries a PlayerState name and leads to a reset or refresh
 * for that state, followed by a redraw of the rows. POSITION_CHANGED moves the bar and the time
 * text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The receiver only reads and writes
 * fields of the activity, and onStart and onStop register and unregister it.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103571$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and fields this receiver changes; it is fixed at construction.
     */
    final Radio103571 activity;

    public Radio103571$AudioServiceReceiver(Radio103571 aA) {
        activity = aA;
    }

    @Override
    public void onReceive(Context aC, Intent aIntent) {
        String intentAction = aIntent.getAction();
        // Broadcasts about another playlist leave this screen's controls alone, so playback that
        // did not start here does not change its buttons or title.
        if (activity.isPlayingOurPlaylist()) {
            if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(intentAction)) {
                String state = aIntent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
                final int playerType = aIntent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState and NullPointerException when the extra is missing.
                final PlayerState state1 = PlayerState.valueOf(state);
                switch (state1) {
                    case Stopped:
                        // The seek bar is looked up again because onStop clears the cached
                        // reference. Only the Stopped branch fetches it again; the other branches
                        // skip the bar while it is null.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Forcing the time view visible after the blink stops leaves it shown,
                        // whatever visibility the blink last left it in.
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared only when it shows something other than the
                        // no-track text, so that placeholder survives a stop, and a null title is
                        // left alone.
                        if (!(activity.statusText == null)) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        // While a track is being prepared, the title comes straight from the
                        // service and the buttons already show the playing layout.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the title and time and schedules the next
                        // position update.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stopBlinking();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            // A paused track keeps its time label blinking until a later state
                            // stops it.
                            activity.progressTicker.startBlinking();
                        }
                        break;
                }
                // Rows are redrawn after each state change so the list reflects the new state of
                // the current item. The cast requires the list adapter to extend BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // The time label is updated in both branches; only the bar is optional. A missing
                // position extra counts as 0.
                if (activity.seekBar != null) {
                    int newPosition = aIntent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    activity.setTimeText(TimeFormatter.formatTime(newPosition));
                } else {
                    int position = aIntent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.formatTime(position));
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String nowPlaying = aIntent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. A real text is
                // blanked while the service is stopped, unless the title is null or already the
                // placeholder, which matches the Stopped branch above.
                boolean hasText = nowPlaying != null && nowPlaying.length() != 0;
                if (!hasText) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(intentAction)) {
                // A missing message leaves the current title in place.
                String state = aIntent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
                if (state != null) {
                    activity.setTrackTitle(state);
                }
            }
        }
    }
}
