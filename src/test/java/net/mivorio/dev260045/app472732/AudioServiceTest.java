package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService driven as a screen drives it: bind with START, hand over a playlist, send commands. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String PREFIX = "net.mivorio.dev260045.app472732.";
    private static final int TRACK_MS = 5000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void bindAndHandOverPlaylist() {
        playlist = new Playlist("Radio103528/radio_playlist_472732_260045_103528", "Station", new ArrayList<AudioItem>(Arrays.asList(
                track("one", "One"), track("two", "Two"), track("three", "Three"))), new HashMap<String, String>());
        IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
        filter.addAction(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(PREFIX + "broadcast.POSITION_CHANGED");
        filter.addAction(PREFIX + "broadcast.TRACK_CHANGED");
        filter.addAction(PREFIX + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        Intent start = new Intent(PREFIX + "audio.action.START", null, context, AudioService.class).putExtra(PREFIX + "extra.PLAYER_TYPE", 3);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
        service.setPlaylist(playlist);
        service.notifyPlaylistChanged();
        service.setAutoResume(false);
    }

    private static AudioItem track(String name, String title) {
        String uri = "http://127.0.0.1:8000/" + name + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        return new AudioItem(uri, title, null, AudioItemType.FILE, null, null, null);
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, context, service.getClass());
        if (trackIndex >= 0) {
            intent.putExtra(PREFIX + "extra.TRACK_INDEX", trackIndex);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The STATE_CHANGED states and ERROR messages received since the last call, in order. */
    private List<String> events() {
        List<String> events = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                events.add(intent.getStringExtra(PREFIX + "extra.STATE"));
            } else if (intent.getAction().endsWith("ERROR")) {
                events.add("ERROR " + intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
            }
        }
        broadcasts.clear();
        return events;
    }

    private String last(String broadcast, String extra) {
        String value = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(PREFIX + "broadcast." + broadcast)) {
                value = String.valueOf(intent.getExtras().get(PREFIX + "extra." + extra));
            }
        }
        return value;
    }

    private void playFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playPauseResumeNextAndStopAsTheScreenSendsThem() {
        send(service.getPlayAction(), 1);
        assertEquals("Two", last("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals(Arrays.asList("Preparing", "Playing"), events());
        assertTrue(service.isPlaying());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertTrue(shadowOf(service).getLastForegroundNotification().extras.getCharSequence("android.text").toString().startsWith("Two ("));

        playFor(2000);
        assertEquals("2000", last("POSITION_CHANGED", "SEEK_POSITION"));
        send(service.getPauseAction(), -1);
        assertEquals(Arrays.asList("Paused"), events());
        assertEquals(2000, service.getCurrentPosition());

        // Play on the paused current track resumes it without preparing it again.
        send(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Playing"), events());

        send(service.getSkipAction(), -1);
        assertEquals(Arrays.asList("Preparing", "Playing"), events());
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals("Three", service.getNowPlayingText());

        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Stopped"), events());
        assertTrue(service.isStopped() && service.hasCurrentTrack() && !service.isIdle());
        assertEquals(-1, service.getCurrentPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anEndedTrackMovesOnAsTheModesSay() {
        send(service.getPlayAction(), 1);
        playFor(TRACK_MS);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        events();

        // The last track of a sequential list with repeat off ends playback.
        playFor(TRACK_MS);
        assertEquals(Arrays.asList("Stopped"), events());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        playFor(TRACK_MS);
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        events();
        playFor(TRACK_MS);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing"), events());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getRewindAction(), -1);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals("Three", service.getNowPlayingText());
    }

    @Test
    public void anAssetTrackPlaysFromThePlaylistsAssetFolder() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        playlist = new Playlist("Radio103532/radio_playlist_472732_260045_103532", "Station", new ArrayList<AudioItem>(Arrays.asList(
                new AudioItem("ident.mp3", "Studio ident", null, AudioItemType.ASSET, null, null, null))), new HashMap<String, String>());
        service.setPlaylist(playlist);
        service.notifyPlaylistChanged();
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing"), events());
    }

    @Test
    public void anUnplayableTrackGivesErrorAndPlaybackStops() {
        String missing = "http://127.0.0.1:8000/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        playlist.getTracks().set(0, new AudioItem(missing, "Missing", null, AudioItemType.FILE, null, null, null));
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Stopped", "ERROR Unable to play Missing"), events());

        // A player error during playback stops there, without moving on to the next track.
        send(service.getPlayAction(), 1);
        events();
        ShadowMediaPlayer player = shadowOf(service.controller.mediaPlayer);
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Stopped", "ERROR Unable to play Two"), events());
        assertEquals(1, playlist.getCurrentIndex());
        assertFalse(service.isPlaying());
    }

    @Test
    public void anAdResumesOnlyTheItemItPaused() {
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        events();

        Intent other = new Intent(PREFIX + "audio.action.PLAY_IF_PAUSED", null, context, AudioService.class)
                .putExtra(PREFIX + "extra.AUDIO_ITEM", playlist.getItem(2));
        service.onStartCommand(other, 0, 2);
        assertTrue(service.isPaused());

        Intent same = new Intent(PREFIX + "audio.action.PLAY_IF_PAUSED", null, context, AudioService.class)
                .putExtra(PREFIX + "extra.AUDIO_ITEM", playlist.getItem(0));
        service.onStartCommand(same, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Playing"), events());
    }
}
