/*
 * isAllowedIn answers from a per-constant EnumSet of PlayerState2 values. isTracked tells whether
 * the call should be remembered as the wrapper's last action.
 */
package net.mivorio.dev260045.app472732;

import java.util.Arrays;
import java.util.EnumSet;

import static net.mivorio.dev260045.app472732.PlayerState2.IDLE;
import static net.mivorio.dev260045.app472732.PlayerState2.INITIALIZED;
import static net.mivorio.dev260045.app472732.PlayerState2.PAUSED;
import static net.mivorio.dev260045.app472732.PlayerState2.PLAYBACK_COMPLETED;
import static net.mivorio.dev260045.app472732.PlayerState2.PREPARED;
import static net.mivorio.dev260045.app472732.PlayerState2.STARTED;
import static net.mivorio.dev260045.app472732.PlayerState2.STOPPED;

/**
 * The MediaPlayer call that MediaPlayerWrapper is about to make, with the native player states in
 * which that call is valid (Android's MediaPlayer state table). ERROR, RELEASING and RELEASED
 * allow nothing but RESET and RELEASE. NONE and the position and duration queries, which the
 * service polls every second, are not tracked as the wrapper's last action.
 */
enum PlayerAction {
    /**
     * NONE lists no states, so isAllowedIn is false for every state.
     */
    NONE(false),
    SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_AUDIO_STREAM_TYPE(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_DATA_SOURCE(true, IDLE),
    SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    PREPARE_ASYNC(true, INITIALIZED, STOPPED),
    START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    STOP(true, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED),
    IS_PLAYING(true, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    PAUSE(true, STARTED, PAUSED),
    /**
     * values() passes every state, so RESET and RELEASE pass isAllowedIn in any state, including
     * ERROR.
     */
    RESET(true, PlayerState2.values()),
    RELEASE(true, PlayerState2.values()),
    GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED);

    private final boolean tracked;
    /**
     * Each constant owns its own EnumSet, filled once in the constructor and never changed
     * afterwards.
     */
    private final EnumSet<PlayerState2> allowedStates = EnumSet.noneOf(PlayerState2.class);

    PlayerAction(boolean tracked, PlayerState2... states) {
        this.tracked = tracked;
        // An empty varargs array leaves the set empty, and duplicate states collapse since it is a
        // set.
        allowedStates.addAll(Arrays.asList(states));
    }

    boolean isTracked() {
        return tracked;
    }

    /**
     * For example, PAUSE.isAllowedIn(STOPPED) is false because PAUSE lists only STARTED and
     * PAUSED, while STOP.isAllowedIn(STOPPED) is true.
     */
    boolean isAllowedIn(PlayerState2 state) {
        return allowedStates.contains(state);
    }
}
