/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle in a volatile PlayerState2 field. Each
 * call first records a PlayerAction, asks that action whether the current state allows it, and
 * only then reaches the native player; most calls throw IllegalStateException when refused. Native
 * prepared, completion and error events come back through forwarder objects, which update the same
 * state before calling the caller's listeners. For http, https or rtsp paths the wrapper also
 * keeps a wall-clock estimate of the play position in playStartTime and positionOffset, maintained
 * by start, pause, seekTo and stop and used while the native player reports zero. recreatePlayer
 * and release tear down the native player, on a separate thread while it is preparing.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wrapper for native MediaPlayer class.
 * Tracks the state of the underlying MediaPlayer and rejects calls that are not
 * valid in the current state.
 */
public final class MediaPlayerWrapper {
    
    PlayerHolder holder;

    /**
     * State machine actions for native MediaPlayer.
     */
    volatile PlayerAction action;
    /**
     * NONE after construction or recreatePlayer; reset leaves the source type and dataSource as
     * they were.
     */
    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";
    /**
     * True only for an http, https or rtsp path. It enables the elapsed-time position estimate and
     * is cleared once the native player reports a nonzero position.
     */
    boolean streaming;
    /**
     * Wall-clock millis when the current run of a stream began, from start or from a seek while
     * STARTED; 0 while time is not being counted.
     */
    long playStartTime;
    /**
     * Millis of stream position already counted before playStartTime, such as a seek target or the
     * time played before a pause.
     */
    long positionOffset;
    private PlaybackListener sourceCallback;
    private StateListener stateCallback;
    MediaPlayer mediaPlayer;
    /**
     * Caller listeners; the completion, error and prepared ones are called by the forwarders only
     * after the wrapper's state has been updated.
     */
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    /**
     * These forwarders stay on every native player, so state tracking works with no caller
     * listeners; recreatePlayer registers the same instances on each new player.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);

    /**
     * Current state of the underlying MediaPlayer.
     */
    volatile PlayerState2 state = PlayerState2.IDLE;

    
    /**
     * Starts in IDLE with action NONE, and only the three forwarders are attached here.
     */
    MediaPlayerWrapper() {
        // Create the native / undelying MediaPlayer
        mediaPlayer = new MediaPlayer();
        // Register internal listeners in order to forward events if needed
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        action = PlayerAction.NONE;

    }

    private boolean isPreparing() {
        return state == PlayerState2.PREPARING;
    }

    /**
     * Replaces the native player with a fresh one in IDLE, clearing the source, so callers must
     * set a data source and prepare again.
     */
    public final void recreatePlayer() {
        // The state is read before setState overwrites it; when PREPARING, the old player is
        // released on another thread, not the caller's.
        if (isPreparing()) {
            // While preparing, release the old player on a separate thread
            final Thread releaseThread = new Thread(new ReleaseTask(mediaPlayer));
            releaseThread.start();
        } else {
            // mediaPlayer is null after release(), so a recreate that follows a release skips this
            // step.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        mediaPlayer = new MediaPlayer();
        setState(PlayerState2.IDLE);
        action = PlayerAction.NONE;
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        // A new native player starts with no listeners, so each optional one that has been set is
        // attached again here.
        if (null != bufferingUpdateListener) {
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
        if (null != infoListener) {
            mediaPlayer.setOnInfoListener(infoListener);
        }
        if (null != seekCompleteListener) {
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (null != videoSizeChangedListener) {
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
        }
    }

    
    
    // Non-intercepted MediaPlayer methods
    public final void setVolume(float leftVolume, float rightVolume) {
        // setAction runs before the check, so action holds the last tracked attempt even when that
        // attempt is refused and throws.
        setAction(PlayerAction.SET_VOLUME);
        if (isActionAllowed(PlayerAction.SET_VOLUME)) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void seekTo(int msec) {
        setAction(PlayerAction.SEEK_TO);
        if (isActionAllowed(PlayerAction.SEEK_TO)) {
            mediaPlayer.seekTo(msec);
            // For a stream the estimate restarts at the target: seekTo(30000) while STARTED sets
            // offset 30000 and playStartTime to now, so 2000 ms later the estimate reads 32000;
            // outside STARTED it stays at 30000.
            if (streaming) {
                positionOffset = msec;
                playStartTime = (state == PlayerState2.STARTED) ? System.currentTimeMillis() : 0;
            }
        } else {
            throw new IllegalStateException();
        }
    }
    
    /**
     * MediaPlayer API intercepts
     */
    public final void setDataSource(String path) throws IOException {
        setAction(PlayerAction.SET_DATA_SOURCE);
        // Only IDLE accepts a source, checked directly rather than through the action table; any
        // other state throws before the native player is touched.
        if (state == PlayerState2.IDLE) {
            // Each native failure moves the wrapper to ERROR and is rethrown unchanged.
            try {
                mediaPlayer.setDataSource(path);
                dataSourceType = DataSourceType.PATH_OR_URL;
                dataSource = path;
                // INITIALIZED must be set before isRemoteSource runs, because that check returns
                // false unless isActive, and isActive counts INITIALIZED.
                setState(PlayerState2.INITIALIZED);
                streaming = isRemoteSource();
            } catch (IllegalArgumentException e) {
                setState(PlayerState2.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                setState(PlayerState2.ERROR);
                throw e;
            } catch (IOException e) {
                setState(PlayerState2.ERROR);
                throw e;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Same rules as setDataSource(String), for a range of a file such as a bundled asset.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setAction(PlayerAction.SET_DATA_SOURCE);
        if (state == PlayerState2.IDLE) {
            try {
                mediaPlayer.setDataSource(fd, offset, length);
                dataSourceType = DataSourceType.FILE_DESCRIPTOR;
                // A descriptor has no path, so dataSource is cleared and streaming is off, which
                // disables the position estimate.
                dataSource = "";
                setState(PlayerState2.INITIALIZED);
                streaming = false;
            } catch (IllegalArgumentException e) {
                setState(PlayerState2.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                setState(PlayerState2.ERROR);
                throw e;
            } catch (IOException e) {
                setState(PlayerState2.ERROR);
                throw e;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public final void setAudioStreamType(int streamType) {
        setAction(PlayerAction.SET_AUDIO_STREAM_TYPE);
        if (isActionAllowed(PlayerAction.SET_AUDIO_STREAM_TYPE)) {
            mediaPlayer.setAudioStreamType(streamType);
        } else {
            throw new IllegalStateException();
        }
    }

    /** Keeps the CPU awake while the native player plays. */
    public final void setWakeMode(Context context, int mode) {
        // Passed straight to the native player, with no action recorded and no state check.
        mediaPlayer.setWakeMode(context, mode);
    }

    /** The prepared listener is called once the player reaches PREPARED. */
    public final void prepareAsync() {
        setAction(PlayerAction.PREPARE_ASYNC);
        if (isActionAllowed(PlayerAction.PREPARE_ASYNC)) {
            // PREPARING is set before the native call, so a PREPARED written by PreparedForwarder
            // is not overwritten afterwards; while it holds, release and recreatePlayer release
            // the player on a separate thread.
            setState(PlayerState2.PREPARING);
            mediaPlayer.prepareAsync();
        } else {
            throw new IllegalStateException();
        }
    }

    public final void start() {
        setAction(PlayerAction.START);
        if (isActionAllowed(PlayerAction.START)) {
            mediaPlayer.start();
            // A streamed position estimate runs from here.
            if (streaming) {
                // positionOffset is kept, so a start after a pause keeps counting from the time
                // already played.
                playStartTime = System.currentTimeMillis();
            }
            setState(PlayerState2.STARTED);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * When the state disallows it, stop does nothing, so a player that never started can still be
     * stopped and then released.
     */
    public final void stop() {
        setAction(PlayerAction.STOP);
        if (isActionAllowed(PlayerAction.STOP)) {
            mediaPlayer.stop();
            // Both are zeroed, so a stream estimate starts again from 0 after the next seek or
            // start.
            positionOffset = playStartTime = 0;
            setState(PlayerState2.STOPPED);
        }
    }

    /** -1 when the state allows no query or the source has no length, such as a live stream. */
    public final int getDuration() {
        setAction(PlayerAction.GET_DURATION);
        return isActionAllowed(PlayerAction.GET_DURATION) ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Only actions whose isTracked is true overwrite the field; any other action leaves the last
     * tracked one in place.
     */
    final void setAction(PlayerAction action) {
        if (action.isTracked()) {
            this.action = action;
        }
    }

    /**
     * Important - Not thread safe (although may not need to be)
     *
     * @param state the State to set for internal tracking.
     */
    final void setState(PlayerState2 state) {
        if (state != this.state) {
            this.state = state;
        }
    }

    public final void setLooping(boolean looping) {
        setAction(PlayerAction.SET_LOOPING);
        if (isActionAllowed(PlayerAction.SET_LOOPING)) {
            mediaPlayer.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * STARTED is counted only through isPlaying, which asks the native player, and calling it also
     * passes IS_PLAYING to setAction.
     */
    public final boolean isActive() {
        return (isPlaying() || isPaused() || state == PlayerState2.INITIALIZED
                || state == PlayerState2.PREPARING || state == PlayerState2.PREPARED
                || state == PlayerState2.PLAYBACK_COMPLETED);
    }

    /**
     * The table of allowed states lives in PlayerAction; the wrapper only supplies its current
     * state.
     */
    public final boolean isActionAllowed(PlayerAction actionToPerform) {
        return actionToPerform.isAllowedIn(state);
    }

    public final boolean isRemoteSource() {
        if (isActive() && dataSourceType == DataSourceType.PATH_OR_URL) {
            final String path = dataSource;
            // The length guards keep substring from throwing on short strings: "http" has only 4
            // characters and fails the test without throwing.
            return (path != null && ((path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5)))
                        || (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6)))
                        || (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5)))));
        }
        return false;
    }

    public final boolean isPlaying() {
        setAction(PlayerAction.IS_PLAYING);
        // When the state refuses the query this returns false without touching the native player.
        return (isActionAllowed(PlayerAction.IS_PLAYING)) ? mediaPlayer.isPlaying() : false;

    }

    public final boolean isPaused() {
        return state == PlayerState2.PAUSED;
    }

    public final void pause() {
        setAction(PlayerAction.PAUSE);
        if (isActionAllowed(PlayerAction.PAUSE)) {
            mediaPlayer.pause();
            // The running interval is folded into the offset: started at T with offset 10000 and
            // paused at T+5000, the offset becomes 15000 and playStartTime 0, so the estimate
            // holds still until start.
            if (streaming && playStartTime > 0) {
                final long currentOffset = System.currentTimeMillis() - playStartTime;
                positionOffset += currentOffset;
                playStartTime = 0;
            }
            setState(PlayerState2.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void reset() {
        // There is no state check: reset is accepted in any state and always ends in IDLE.
        setAction(PlayerAction.RESET);
        mediaPlayer.reset();
        // The stream estimate is zeroed, so counting starts again from 0.
        if (streaming) {
            positionOffset = playStartTime = 0;
        }
        setState(PlayerState2.IDLE);
    }

    /**
     * Afterwards mediaPlayer is null and the state is RELEASED; recreatePlayer is the way back to
     * a usable player.
     */
    public final synchronized void release() {
        // Must be read first, because setState below replaces PREPARING with RELEASING.
        final boolean isPreparing = isPreparing();
        setAction(PlayerAction.RELEASE);
        setState(PlayerState2.RELEASING);
        // While preparing, release the player on a separate thread
        if (isPreparing) {
            // The wrapper reports RELEASED right away, possibly before this thread has finished
            // releasing the native player.
            final Thread releaseThread = new Thread(new ReleaseTask(mediaPlayer));
            releaseThread.start();
        } else {
            mediaPlayer.release();
        }
        setState(PlayerState2.RELEASED);
        mediaPlayer = null;
    }

    public final int getCurrentPosition() {
        // Stays 0 when the state refuses the query.
        int position = 0;
        setAction(PlayerAction.GET_CURRENT_POSITION);
        if (isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            if (streaming) {
                // A streamed source may report 0; then estimate from the elapsed time
                position = mediaPlayer.getCurrentPosition();
                // Example: a stream started at T with offset 0 whose native position is still 0
                // reads 4000 at T+4000.
                if (position == 0) {
                    if (positionOffset > 0 || playStartTime > 0) {
                        long calculatedPosition = positionOffset;
                        if (playStartTime > 0) {
                            calculatedPosition += System.currentTimeMillis() - playStartTime;
                        }
                        // The long estimate is cast to int; a value above Integer.MAX_VALUE
                        // millis, about 24.8 days, would wrap.
                        position = (int)calculatedPosition;
                    }
                } else {
                    // Real position available; stop estimating
                    playStartTime = positionOffset = 0;
                    // With streaming off, later calls, seeks and pauses use only the native
                    // position until a new path is set.
                    streaming = false;
                }
            } else {
                position = mediaPlayer.getCurrentPosition();
            }
        }
        return position;
    }
}
