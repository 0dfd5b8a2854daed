/*
 * Turns the audio service's broadcasts into updates of the Radio103601 screen; Radio103601.onStart
 * registers it for five actions and onStop unregisters it. Each broadcast is matched by action
 * string and read through its extras. The result is applied through the activity's helpers:
 * setTrackTitle for text, updatePlayButtons for play and pause, setTimeText and the seek bar for
 * position, and the blink helpers for a paused time display. Nothing is applied unless the service
 * is playing the activity's own playlist.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103601$AudioServiceReceiver extends BroadcastReceiver {
    final Radio103601 radio;

    public Radio103601$AudioServiceReceiver( final Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context,  final Intent intent) {
       String action = intent.getAction();
        // Broadcasts for another playlist, or ones that arrive before the service is bound, are
        // dropped here, so they cannot overwrite this screen's title or buttons.
        if (radio.isPlayingThisPlaylist()) {
            if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
                int playerType = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant; valueOf throws
                // on a missing or unknown name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayButtons(false);
                        radio.stopTimeBlink();
                        // A stop blanks the title unless the title is unset or already shows the
                        // no-track message, so that message stays on screen.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Preparing takes the upcoming track's text from the service when bound, shows
                    // the pause button and resets the position to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.stopTimeBlink();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayButtons(true);
                        radio.stopTimeBlink();
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so its rows re-read the playlist.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION counts as 0. The seek bar moves only once it has been
                // looked up, which resetProgress does; the time text is updated either way.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.formatTime(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.formatTime(seekPosition));
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track message. Non-empty text that arrives
                // while the service is stopped gives an empty title when a real title is already
                // shown; over the no-track message or an unset title it is shown as usual.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                radio.setTrackTitle(nowPlaying);
            } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
                // Errors reuse the title line; an error with no message leaves the title as it is.
                if (error != null) radio.setTrackTitle(error);
            }
        }
    }
};
