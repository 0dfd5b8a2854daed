/*
 * Drives one reused MediaPlayerWrapper through Stopped, Preparing, Playing and Paused. Commands
 * come as start intents through onStartCommand or as calls from bound screens. startItem resets
 * the player and opens the item, onPrepared starts it, and onCompletion asks the playlist for the
 * next track. The state field is changed only through setState, which mirrors it into the playlist
 * and broadcasts it. Most methods check the state first, so late callbacks from an abandoned track
 * are ignored. In DOWNLOAD_AND_PLAY, preparing waits for cacheReceiver. Subclasses change the
 * broadcasts through the protected hooks.
 */
package net.mivorio.dev260045.app472732;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The app's player, a started and bound service. The screens bind it (START), hand it their
 * playlist and send it PLAY (with TRACK_INDEX), PAUSE, STOP, SKIP (next) and REWIND (previous).
 * It plays asset tracks from the playlist's asset folder and stream and file tracks by URI, follows
 * the playlist and repeat modes when a track ends and on next/previous, holds the audio focus and a
 * foreground notification while playing, and broadcasts STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR. SoundboardService overrides its hooks.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    static final String ACTION_START = "net.mivorio.dev260045.app472732.audio.action.START";
    static final String ACTION_PLAY = "net.mivorio.dev260045.app472732.audio.action.PLAY";
    static final String ACTION_PAUSE = "net.mivorio.dev260045.app472732.audio.action.PAUSE";
    static final String ACTION_STOP = "net.mivorio.dev260045.app472732.audio.action.STOP";
    static final String ACTION_SKIP = "net.mivorio.dev260045.app472732.audio.action.SKIP";
    static final String ACTION_REWIND = "net.mivorio.dev260045.app472732.audio.action.REWIND";
    static final String ACTION_URL = "net.mivorio.dev260045.app472732.audio.action.URL";
    static final String ACTION_PAUSE_IF_PLAYING = "net.mivorio.dev260045.app472732.audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = "net.mivorio.dev260045.app472732.audio.action.PLAY_IF_PAUSED";

    static final String BROADCAST_STATE_CHANGED = "net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "net.mivorio.dev260045.app472732.broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = "net.mivorio.dev260045.app472732.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "net.mivorio.dev260045.app472732.extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = "net.mivorio.dev260045.app472732.extra.AUDIO_ITEM";
    static final String EXTRA_STATE = "net.mivorio.dev260045.app472732.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "net.mivorio.dev260045.app472732.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE";

    /**
     * A single id, so each updateNotification replaces the foreground notification instead of
     * adding another one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL = "playback";
    /**
     * While Playing, the position is broadcast once a second.
     */
    private static final int POSITION_INTERVAL_MS = 1000;

    /**
     * Starts as Stopped; this class assigns it only in setState, so the playlist and the screens
     * always hear of the change.
     */
    PlayerState state = PlayerState.Stopped;
    /**
     * Created once in onCreate and reused for every track: reset before each track and released in
     * onDestroy.
     */
    MediaPlayerWrapper controller;
    /**
     * Lets requestFocus skip a request while focus is held; set to NoFocus on stop and on every
     * loss.
     */
    FocusState focusState = FocusState.NoFocus;
    AudioFocusManager focusManager;

    private Playlist playlist;
    /** The item the player holds; it stays after STOP until releaseCurrentTrack. */
    private AudioItem currentItem;
    /**
     * Used only while no playlist is set; once one is set, getPlaylistMode reads the playlist's
     * own mode.
     */
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    /**
     * Kept here so that each newly set playlist can be given it in notifyPlaylistChanged;
     * onCompletion reads it directly.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackMode playbackMode = PlaybackMode.STREAM;
    /** PLAYER_TYPE as last sent with PLAY; the screens send 3. */
    private int playerType = AudioManager.STREAM_MUSIC;
    /** Set when playback was paused for a reason other than the user, so it resumes by itself. */
    private boolean autoResume;
    private Handler handler;

    /** DOWNLOAD_AND_PLAY: the current track's URI while the cache service fetches its copy. */
    private String awaitedCopy;

    /**
     * The cache service's answer for the awaited copy: the copy is opened and prepared (AUTOPLAY),
     * or a failed download stops the track.
     */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An ERROR names its URI in FILE, while DOWNLOADED and ALREADY_IN_CACHE name it in
            // FROM_URI.
            boolean failed = "net.mivorio.dev260045.app472732.AudioCache.broadcast.ERROR".equals(intent.getAction());
            String uri = intent.getStringExtra(failed ? "net.mivorio.dev260045.app472732.extra.FILE" : "net.mivorio.dev260045.app472732.extra.FROM_URI");

            // A copy fetched without AUTOPLAY (the screen's "Download to cache") is not the answer.
            if (uri == null || !uri.equals(awaitedCopy) || state != PlayerState.Preparing || !uri.equals(currentItem.getUri())
                    || !(failed || intent.getBooleanExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false))) {
                // The broadcast is dropped unless it answers the copy awaited for the current item
                // while the player is still Preparing. A stop or a newer track leaves the state or
                // the URI different. The state is checked before currentItem is read, and a
                // Preparing player always has a current item.
                return;
            }
            // Cleared before the copy is opened, so a second answer for the same URI is ignored.
            awaitedCopy = null;
            try {
                if (failed) {
                    // A failed download takes the same path as an unopenable copy: failTrack stops
                    // and broadcasts ERROR.
                    throw new IOException(uri);
                }
                // TO_PATH is the local copy. The stream type is set before prepareAsync, as in
                // startItem, and onPrepared then carries on as for any other track.
                controller.setDataSource(intent.getStringExtra("net.mivorio.dev260045.app472732.extra.TO_PATH"));
                controller.setAudioStreamType(getPlaybackType());
                controller.prepareAsync();
            } catch (IOException | RuntimeException e) {
                failTrack();
            }
        }
    };

    /**
     * Re-posts itself every POSITION_INTERVAL_MS while Playing and stops once the state changes.
     * Pause, stop, startItem and onCompletion also remove it before anything posts it again.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.Playing) {
                broadcastPosition(getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The main looper, so position ticks run on the same thread as onStartCommand and read the
        // state there.
        handler = new Handler(Looper.getMainLooper());
        focusManager = new AudioFocusManager(this, this);
        controller = new MediaPlayerWrapper();
        // The service itself receives prepared, completion and error events; because onError
        // returns true, no completion follows an error.
        controller.preparedListener = this;
        controller.completionListener = this;
        controller.errorListener = this;
        // A partial wake lock keeps the CPU running during playback while the screen is off; this
        // needs the WAKE_LOCK permission.
        controller.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        IntentFilter cacheFilter = new IntentFilter("net.mivorio.dev260045.app472732.AudioCache.broadcast.DOWNLOADED");
        cacheFilter.addAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.ALREADY_IN_CACHE");
        cacheFilter.addAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.ERROR");
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(cacheReceiver, cacheFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cacheReceiver, cacheFilter);
        }
    }

    /** Any intent binds: START from onStart, and the PLAY intent when a screen is not bound yet. */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // An action that is not listed, START among them, does nothing here beyond starting
            // the service.
            if (ACTION_PLAY.equals(action)) {
                play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if (ACTION_SKIP.equals(action)) {
                skip();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_REWIND.equals(action)) {
                rewind();
            } else if (ACTION_URL.equals(action)) {
                openUrl(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }
        // The system does not restart the service after killing it, so a killed player stays
        // stopped rather than resuming.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so no cache answer can reach a player that is being
        // released.
        unregisterReceiver(cacheReceiver);
        handler.removeCallbacks(positionUpdater);
        // Stopped before it is released, since a released player can no longer be stopped.
        new PlayerReleaseTask(new PlayerHolder(controller)).run();
        focusManager.abandonAudioFocus();
        stopForeground(true);
        super.onDestroy();
    }

    // ---- Commands ----

    /**
     * Plays the playlist's track at TRACK_INDEX (its current track when absent, the first when
     * there is none). When that track is already the current one, a paused player resumes and a
     * preparing or playing one goes on.
     */
    void play(Intent intent) {
        // PLAYER_TYPE is stored even when no playlist is set and nothing plays; getRecordType
        // reports it later.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        if (index == -1) {
            index = 0;
        }
        AudioItem item = playlist.getItem(index);

        if (item == null) {
            return;
        }
        // Items are matched by URI. For example, tapping the current row again while Playing only
        // updates the index, and while Preparing it leaves the prepare running; a Stopped player
        // always starts the track over.
        if (state != PlayerState.Stopped && AudioItem.isSameItem(item, currentItem)) {
            playlist.setCurrentIndex(index);
            if (state == PlayerState.Paused) {
                resume();
            }
        } else {
            playTrack(index);
        }
    }

    /** userRequest false: paused for focus loss or an ad, so focus regained resumes playback. */
    void pause(boolean userRequest) {
        // Only Playing can pause, so a pause while Preparing does nothing and the track still
        // starts when onPrepared arrives.
        if (state == PlayerState.Playing) {
            handler.removeCallbacks(positionUpdater);
            controller.pause();
            // A user pause clears autoResume, so regained focus never undoes it.
            autoResume = !userRequest;
            setState(PlayerState.Paused);
            onPlaybackPaused();
        }
    }

    void pauseIfPlaying() {
        // Pauses as a focus loss does, so regained focus or PLAY_IF_PAUSED resumes the track.
        pause(false);
    }

    /** Resumes when paused on the given AUDIO_ITEM (or on any item when the intent names none). */
    @SuppressWarnings("deprecation")
    void playIfPaused(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);

        // For example, when paused on track A, an intent naming B does nothing, while one naming A
        // or naming no item resumes A.
        if (state == PlayerState.Paused && (item == null || AudioItem.isSameItem(item, currentItem))) {
            resume();
        }
    }

    void stop() {
        // Repeated calls do nothing, so a failTrack after an earlier stop only broadcasts the
        // error.
        if (state != PlayerState.Stopped) {
            handler.removeCallbacks(positionUpdater);
            // The player is reset, not released, so the same player serves the next track.
            controller.reset();
            autoResume = false;
            setState(PlayerState.Stopped);
            focusManager.abandonAudioFocus();
            focusState = FocusState.NoFocus;
            // true also removes the notification along with the foreground status.
            stopForeground(true);
            // The hook's position 0 goes out after the STATE_CHANGED Stopped broadcast.
            onPlaybackStopped();
            // Still bound screens keep the service; once they unbind it ends.
            stopSelf();
        }
    }

    /** Next track, as the playlist's modes choose it. */
    void skip() {
        if (playlist != null && playlist.size() > 0) {
            // MANUAL, so a skip moves on even when the playlist repeats one track.
            playlist.moveToNext(AdvanceMode.MANUAL);
            onPlaybackSkipped();
            // playTrack rather than play, so the chosen track always starts from the beginning,
            // even when it has the same URI as the track playing.
            playTrack(playlist.getCurrentIndex());
        }
    }

    /** Previous track. */
    void rewind() {
        if (playlist != null && playlist.size() > 0) {
            playlist.moveToPrevious();
            onPlaybackRewound();
            // As with skip, the track restarts even when it is the current one.
            playTrack(playlist.getCurrentIndex());
        }
    }

    /** Plays the intent's data URI as a stream outside the playlist; playback stops when it ends. */
    void openUrl(Intent intent) {
        Uri uri = intent.getData();

        if (uri != null) {
            // The URI also serves as the title. Because this item is not the playlist's current
            // item, onCompletion finds fromPlaylist false and stops.
            startItem(new AudioItem(uri.toString(), uri.toString(), null, AudioItemType.STREAM, null, null, null));
        }
    }

    // ---- Player ----

    private void playTrack(int index) {
        // The index is set first, so in onCompletion the playlist's current item matches
        // currentItem.
        playlist.setCurrentIndex(index);
        startItem(playlist.getItem(index));
    }

    private void startItem(AudioItem item) {
        if (item == null) {
            return;
        }
        // Ticks from the previous track are cancelled before currentItem changes.
        handler.removeCallbacks(positionUpdater);
        currentItem = item;
        // A new track never inherits a pending auto-resume.
        autoResume = false;
        // Focus is asked for before preparing; a refusal does not keep the track from starting.
        requestFocus();
        // reset puts the player back in the idle state that setDataSource requires, whatever state
        // the old track left it in.
        controller.reset();
        // Preparing is set before the source is opened, which onPrepared and cacheReceiver both
        // check for; onTrackChanged then sends the new title at once.
        setState(PlayerState.Preparing);
        onTrackChanged(getNowPlayingText());
        try {
            if (item.isAsset()) {
                // Asset paths are relative to the playlist's asset folder.
                String folder = (playlist != null) ? playlist.getAssetFolder() : "";
                // For example, asset folder "radio1" and item "a.mp3" open "radio1/a.mp3", while
                // an empty folder opens the item path as it is.
                AssetFileDescriptor fd = getAssets().openFd((folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri());
                try {
                    // openFd describes a byte range inside the package, so the player is given the
                    // offset and length along with the descriptor.
                    controller.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // finally closes the descriptor even when setDataSource throws.
                    fd.close();
                }
            } else {
                String source = getPlaybackSource(item);
                if (source == null) {
                    // Preparing until cacheReceiver has the copy.
                    return;
                }
                controller.setDataSource(source);
            }
            controller.setAudioStreamType(getPlaybackType());
            controller.prepareAsync();
        } catch (IOException e) {
            failTrack();
        } catch (IllegalArgumentException e) {
            failTrack();
        } catch (IllegalStateException e) {
            failTrack();
        } catch (SecurityException e) {
            failTrack();
        }
    }

    /**
     * What the player opens for a stream or file item: the play-mode branch. STREAM plays the
     * item's URI. DOWNLOAD_AND_PLAY plays a recording's cached copy: the cache service is asked for
     * it (it downloads it first when it has none) and null is returned; cacheReceiver opens the copy.
     */
    String getPlaybackSource(AudioItem item) {
        // Only FILE items in DOWNLOAD_AND_PLAY go through the cache; a stream is always played
        // from its URI.
        if (playbackMode == PlaybackMode.DOWNLOAD_AND_PLAY && item.isCacheable()) {
            // Recorded before the request is sent, so cacheReceiver can match the answer.
            awaitedCopy = item.getUri();
            // AUTOPLAY marks this request as the player's, which cacheReceiver requires of a
            // success broadcast.
            startService(new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class)
                    .putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item.getUri())
                    .putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true));
            return null;
        }
        return item.getUri();
    }

    private void resume() {
        // Focus may have been lost during the pause, leaving focusState at NoFocus, so it is asked
        // for again; while focus is still held, requestFocus does nothing.
        requestFocus();
        controller.start();
        autoResume = false;
        setState(PlayerState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        // post rather than postDelayed, so the first tick comes at once.
        handler.post(positionUpdater);
    }

    /** Stops on a track that cannot be played and tells the screens why, after the Stopped state. */
    private void failTrack() {
        stop();
        // stop keeps currentItem, so the message still names the track that failed.
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_unable_to_play, getNowPlayingText())));
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A track stopped while it was preparing stays stopped.
        if (state != PlayerState.Preparing) {
            return;
        }
        // Playing is set before the player starts, so STATE_CHANGED goes out before the first
        // position tick.
        setState(PlayerState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        notifyPlaybackStarted();
    }

    /** Starts the prepared player, tells the screens the track is on and sends them its position. */
    void notifyPlaybackStarted() {
        controller.start();
        onTrackChangedWithDuration(getNowPlayingText(), controller.getDuration());
        handler.post(positionUpdater);
    }

    /**
     * A finished playlist track is followed by the one the playlist's modes choose; past the last
     * track of a sequential playlist with repeat off, and after a track from a URL, playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        handler.removeCallbacks(positionUpdater);
        // False for an item opened from a URL, or when the playlist's current item is no longer
        // the one playing.
        boolean fromPlaylist = playlist != null && AudioItem.isSameItem(currentItem, playlist.getCurrentItem());
        // For example, with five tracks in a sequential playlist and repeat off, a finishing track
        // at index 4 is the last, so playback stops, while a track at index 2 moves on to 3. A
        // non-sequential mode or any repeat mode never counts as last.
        boolean lastTrack = fromPlaylist && repeatMode == RepeatMode.OFF
                && getPlaylistMode() == PlaylistMode.SEQUENTIAL && playlist.getCurrentIndex() == playlist.size() - 1;

        if (fromPlaylist && !lastTrack) {
            // AUTOMATIC, so under ONE_TRACK the same index is chosen again and playTrack starts
            // that track over.
            playlist.moveToNext(AdvanceMode.AUTOMATIC);
            playTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    /** Handled here, so no completion follows. */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        failTrack();
        return true;
    }

    /** Focus lost for a while pauses and comes back with focus; focus lost for good only pauses. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Resumes only on a full GAIN while still Paused with autoResume set, so a pause by the
        // user stays paused.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = FocusState.Focused;
            if (autoResume && state == PlayerState.Paused) {
                resume();
            }
        } else if (focusChange < 0) {
            focusState = FocusState.NoFocus;
            pause(focusChange == AudioManager.AUDIOFOCUS_LOSS);
        }
    }

    /** Focus is requested only when it is not already held; a refused request changes nothing. */
    void requestFocus() {
        if (focusState != FocusState.Focused && focusManager.requestAudioFocus(getPlaybackType())) {
            focusState = FocusState.Focused;
        }
    }

    // ---- State, notification and broadcasts ----

    void setState(PlayerState state) {
        this.state = state;
        // Mirrored into the playlist before the broadcast, so a receiver of STATE_CHANGED reads
        // the same state from the playlist.
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        // Carries the enum name of the state and the player type from getRecordType.
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, getRecordType()));
    }

    /** Shows the text in the foreground notification; a tap opens the playlist's screen. */
    @SuppressWarnings("deprecation")
    void updateNotification(String text) {
        Notification.Builder builder;

        // Channels exist from API 26. The channel is created again on each update, which does not
        // duplicate it, and low importance keeps the ongoing notification silent.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
                .setContentText(text).setOngoing(true);
        // Without an owner class, the notification has no tap action.
        if (playlist != null && playlist.ownerClassName != null) {
            // Apps targeting API 31 and up must state the mutability of a PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0,
                    new Intent().setClassName(this, playlist.ownerClassName), PendingIntent.FLAG_IMMUTABLE));
        }
        // The first call makes the service foreground, and later calls replace the notification
        // under NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void broadcastPosition(int position) {
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
    }

    private void broadcast(Intent intent) {
        // Every event goes out through this method as a plain sendBroadcast, with no target
        // package.
        sendBroadcast(intent);
    }

    // ---- Hooks (SoundboardService overrides them) ----

    /** The audio stream played on and asked focus for: STREAM_MUSIC, the PLAYER_TYPE 3 of the screens. */
    int getPlaybackType() {
        return AudioManager.STREAM_MUSIC;
    }

    /** The player type reported in STATE_CHANGED's PLAYER_TYPE extra. */
    int getRecordType() {
        // This is not the playback stream; it changes only when a PLAY intent carries the extra.
        return playerType;
    }

    /** A new track is being prepared: the screens hear of the change and of its title. */
    protected void onTrackChanged(String trackName) {
        // TRACK_CHANGED carries no extras; the title follows in a second broadcast.
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, trackName));
    }

    /** The new track plays; the screens show no duration, so they get its title again. */
    protected void onTrackChangedWithDuration(String track, long duration) {
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, track));
    }

    /** The screens show the time the track was paused at. */
    protected void onPlaybackPaused() {
        // Runs after the state is Paused, so getCurrentPosition asks the player instead of
        // returning -1.
        broadcastPosition(getCurrentPosition());
    }

    /** The screens show the time back at 0. */
    protected void onPlaybackStopped() {
        // The position is 0 rather than getCurrentPosition, which would return -1 once Stopped.
        broadcastPosition(0);
    }

    /** Nothing beyond the track change that follows. */
    protected void onPlaybackSkipped() {
    }

    /** Nothing beyond the track change that follows. */
    protected void onPlaybackRewound() {
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    /** The next button's action. */
    public String getSkipAction() {
        return ACTION_SKIP;
    }

    /** The previous button's action. */
    public String getRewindAction() {
        return ACTION_REWIND;
    }

    // ---- What the screens ask and set ----

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The service adopts the caller's playlist object; notifyPlaylistChanged applies it. */
    public void setPlaylist(Playlist playlist) {
        // Until notifyPlaylistChanged runs, the new playlist lacks the service's repeat mode and
        // player state.
        this.playlist = playlist;
    }

    /** Re-reads the playlist just set or changed: it takes the service's repeat mode and player state. */
    public void notifyPlaylistChanged() {
        if (playlist != null) {
            // The service's playlistMode is not pushed, so a newly set playlist keeps its own
            // mode, and getPlaylistMode reads that mode.
            playlist.setRepeatMode(repeatMode);
            playlist.setPlayerState(state);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** Lets go of the current track (its cached file may be removed next): stops and forgets it. */
    public void releaseCurrentTrack() {
        stop();
        // After this, isIdle is true and hasCurrentTrack is false.
        currentItem = null;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    public boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    /** Preparing, playing or paused. */
    public boolean isActive() {
        return state != PlayerState.Stopped;
    }

    /** Stopped with no track loaded. */
    public boolean isIdle() {
        return state == PlayerState.Stopped && currentItem == null;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The current track comes from the network rather than from a file. */
    public boolean isStreaming() {
        return controller.isRemoteSource();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title, or its URI when it has none; "" with no track. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // For example, an item with an empty or null title shows its URI instead.
        return (title != null && title.length() > 0) ? title : currentItem.getUri();
    }

    /** In ms; -1 when no track is playing or paused. */
    public int getCurrentPosition() {
        // The player is asked only in Playing or Paused; while Preparing or Stopped, the result is
        // -1 and the player is not touched.
        return (state == PlayerState.Playing || state == PlayerState.Paused) ? controller.getCurrentPosition() : -1;
    }

    public PlaylistMode getPlaylistMode() {
        return (playlist != null) ? playlist.getPlaylistMode() : playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        // Stored here as well, so the mode is kept while no playlist is set.
        playlistMode = mode;
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
    }

    public void setRepeatMode(RepeatMode mode) {
        // Kept for playlists set later, which receive it in notifyPlaylistChanged.
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    /** The screen's play mode (PodcastPreferences): STREAM or DOWNLOAD_AND_PLAY. */
    public void setPlaybackMode(PlaybackMode mode) {
        // Read only when the next track starts in startItem; a track that is already open keeps
        // its source.
        playbackMode = mode;
    }
}
