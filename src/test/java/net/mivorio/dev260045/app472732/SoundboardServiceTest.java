/*
 * Binds to SoundboardService, hands the bound AudioService a one-clip asset playlist, then sends
 * start intents whose action is the soundboard prefix plus a verb, checking state and position
 * after each. ShadowMediaPlayer is told that every source lasts 5000 ms. Advancing the fake clock
 * can then move playback to 2000 ms, and a second PLAY can be seen to rewind it to 0.
 */
package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** SoundboardService driven by a bound client through its own soundboard actions. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Ends in a dot; send appends PLAY, PAUSE, PLAY_IF_PAUSED or STOP.
     */
    private static final String ACTION = "net.mivorio.dev260045.app472732.soundboard.action.";

    private final Context context = RuntimeEnvironment.getApplication();
    private AudioService service;

    private void send(String action) {
        service.onStartCommand(new Intent(ACTION + action, null, context, SoundboardService.class)
                .putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", 0), 0, 1);
        // Running the main looper's queued work lets the service act on the intent before the test
        // reads its state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playingTheClipAgainStartsItOverFromTheBeginning() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent bind = new Intent(context, SoundboardService.class);
        // The binder from onBind is cast to reach the AudioService behind it, which the test then
        // calls directly instead of through a connection.
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(SoundboardService.class, bind).create().get().onBind(bind)).getService();
        service.setPlaylist(new Playlist("Radio103536/radio_playlist_472732_260045_103536", "Soundboard", new ArrayList<AudioItem>(Arrays.asList(
                new AudioItem("chime.mp3", "Station chime", null, AudioItemType.ASSET, null, null, null))), new HashMap<String, String>()));
        service.notifyPlaylistChanged();

        send("PLAY");
        assertEquals(PlayerState.Playing, service.getState());
        // Moving the looper clock 2000 ms moves the shadow player on by the same amount, which the
        // next assertion checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2000, service.getCurrentPosition());
        send("PLAY");
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(0, service.getCurrentPosition());

        send("PAUSE");
        assertEquals(PlayerState.Paused, service.getState());
        send("PLAY_IF_PAUSED");
        assertEquals(PlayerState.Playing, service.getState());
        send("STOP");
        assertEquals(PlayerState.Stopped, service.getState());
    }
}
