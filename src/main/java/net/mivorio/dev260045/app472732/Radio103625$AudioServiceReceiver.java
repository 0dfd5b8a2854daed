/*
 * Turns playback broadcasts from the audio service into updates of the Radio103625 screen: the
 * track title, the play and pause buttons, the time text, the seek bar and the list adapter.
 * onReceive first checks isPlayingThisPlaylist(), so every broadcast is dropped while the service
 * holds a different playlist. It then branches on the action. A state change is parsed into
 * PlayerState by parseState. Position, now-playing text and error broadcasts each write one part
 * of the display through the activity's static helpers.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103625$AudioServiceReceiver extends BroadcastReceiver {
    final Radio103625 radio;

    /**
     * The activity reference is held for the receiver's lifetime. Radio103625.onStart creates and
     * registers one instance when its field is null, and onStop unregisters it.
     */
    public Radio103625$AudioServiceReceiver(Radio103625 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ignore events that are not from this activity's player
        if (radio.isPlayingThisPlaylist()) {
            if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue =
                        intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
                intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
                // An absent or unknown state string makes parseState return null, and the method
                // returns before the adapter refresh at the end of this branch.
                PlayerState state = parseState(stateValue);
                if (state == null) {
                    return;
                }
                switch (state) {
                    // Preparing shows the service's now-playing text, switches to the pause
                    // button, stops any blink and zeroes both the seek bar and the time text.
                    case Preparing:
                        if (radio.audioService != null) {
                            Radio103625.setTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }
                        // update play and pause buttons
                        Radio103625.updatePlayButtons(radio, true);
                        // stop the time blink
                        Radio103625.stopTimeBlink(radio);
                        // reset seek bar
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio103625.setTimeText(radio, "0:00");
                        break;
                    // Stopped clears the title only when it holds text other than the no_track
                    // string, so that placeholder survives a stop.
                    case Stopped:
                        // clear seek bar and time display
                        Radio103625.resetSeekBar(radio);
                        // update the play and pause buttons
                        Radio103625.updatePlayButtons(radio, false);
                        // stop the time blink
                        Radio103625.stopTimeBlink(radio);
                        if (radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio103625.setTrackTitle(radio, "");
                        }
                        break;
                    // updateNowPlaying refills the title and time, and it schedules
                    // progressUpdater while the service reports that it is playing.
                    case Playing:
                        Radio103625.isSeekBarEnabled();
                        Radio103625.isTimeDisplayEnabled();
                        radio.updateNowPlaying();
                        Radio103625.updatePlayButtons(radio, true);
                        Radio103625.stopTimeBlink(radio);
                        break;
                    // Paused keeps the last time text and starts it blinking through
                    // progressTimer.
                    case Paused:
                        Radio103625.updatePlayButtons(radio, false);
                        Radio103625.startTimeBlink(radio);
                        break;
                    default:
                        break;
                }
                // Each parsed state, including one that reaches the default case, ends here, so
                // the list rows are redrawn for the new state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0 when absent. With a cached seek bar, both
                // the bar and the time text move. Without one, only the time text changes, and the
                // bar is not looked up here.
                if (radio.seekBar != null) {
                    int seekPosition =
                            intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    Radio103625.setTimeText(radio, Radio103625.formatTime(seekPosition));
                } else {
                    Radio103625.isTimeDisplayEnabled();
                    int seekPosition =
                            intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                    Radio103625.setTimeText(radio, Radio103625.formatTime(seekPosition));
                }
            } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio103625.isNowPlayingTextEnabled();
                // clear the status text when first exposed to a new song
                // and the state is stopped
                String statusText = radio.getString(R.string.no_track);
                String nowPlaying =
                        intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
                // A null or empty extra leaves the no_track placeholder as the title. A non-empty
                // text is replaced by "" when the service is stopped and the title currently shows
                // something other than no_track.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    statusText = nowPlaying;
                    if (radio.audioService != null &&
                            radio.audioService.getState() == PlayerState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        statusText = "";
                    }
                }
                Radio103625.setTrackTitle(radio, statusText);
            } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String message = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
                if (message != null) {
                    Radio103625.setTrackTitle(radio, message);
                }
            }
        }

    }

    /**
     * Looks up the enum by its exact, case-sensitive constant name. Null, or a name that matches
     * no constant, returns null instead of letting IllegalArgumentException escape.
     */
    private static PlayerState parseState(String value) {
        if (value == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
