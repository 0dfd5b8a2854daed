package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.station.StationServer;

/** Radio103528's playlist manager driven with the intents and static slot its screen uses. */
@RunWith(RobolectricTestRunner.class)
public class ModelPlaylistManagerTest {
    /**
     * Action and broadcast names are this prefix plus a suffix, and extra keys are EXTRA plus a
     * suffix; FILE is the saved playlist among the app's private files.
     */
    private static final String PREFIX = "net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.";
    private static final String EXTRA = "net.mivorio.dev260045.app472732.PlaylistManager.extra.";
    private static final String FILE = "Radio103528_playlist.json";

    private StationServer station;
    private Radio103528_PlaylistManager manager;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This is null when another run already serves the folder on the port, so tearDown stops
        // the station only when this setup started it.
        station = ScreenDriver.serveStation();
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Radio103528_PlaylistManager.class).create().get();
        // The slot is static and outlives a single test, so a playlist left by an earlier test
        // would otherwise show up in getCurrentPlaylist below.
        Radio103528_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        if (station != null) {
            station.stop();
        }
    }

    private void expand() {
        // As Radio103528.expandPlaylist: an empty playlist in the slot, the arrays' ids in the intent.
        Radio103528_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setPath("Radio103528/radio_playlist_472732_260045_103528")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwnerClassName("Radio103528").build());
        // The call runs on the test thread, so the expansion, the save and both broadcasts are
        // finished when it returns.
        manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio103528_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio103528_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio103528_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio103528_track_types)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    /**
     * maxAge is in milliseconds; a saved file older than this is answered with STALE, as the
     * second test shows.
     */
    private Intent load(long maxAge) {
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The manager answers each load with one broadcast, so the newest recorded broadcast is
        // this load's answer.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void expandThenLoadRoundTripsThePlaylistThroughItsFile() {
        assertTrue(Playlist.isExpandable(app, R.array.Radio103528_track_types, R.array.Radio103528_track_files));
        expand();
        Playlist expanded = Radio103528_PlaylistManager.getCurrentPlaylist();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        assertEquals(PlaylistStatus.SAVED, Radio103528_PlaylistManager.getStatus(app));
        // The .pls link became the stream it lists; the recording and the asset stayed as they were.
        assertEquals(3, expanded.size());
        assertEquals("http://127.0.0.1:8472/live/station.mp3", expanded.getItemUri(0));
        assertEquals("Radio103528 live", expanded.getItem(0).getTitle());
        assertTrue(expanded.getItem(0).getTrackType().isLiveStream());
        assertTrue(expanded.getItem(1).isCacheable());
        assertTrue(expanded.getItem(2).isAsset());

        // The slot is emptied so the playlist checked next can only have come from the file.
        Radio103528_PlaylistManager.setCurrentPlaylist(null);
        // 86400000 ms is one day (24 × 60 × 60 × 1000), so a file written moments ago counts as
        // fresh.
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", load(86400000L).getAction());
        Playlist loaded = Radio103528_PlaylistManager.getCurrentPlaylist();
        assertEquals(PlaylistStatus.FRESH, Radio103528_PlaylistManager.getStatus(app));
        assertTrue(loaded.isSamePlaylist(expanded));
        // The content matches but the object is new, so the playlist was read back from the file
        // and not kept in memory.
        assertFalse(loaded.isSameInstance(expanded));
        assertEquals("Radio103528", loaded.getAssetFolder());
        assertEquals("A recorded show", loaded.getItem(1).getDescription());
        assertEquals(AudioItemType.FILE, loaded.getItem(1).getTrackType());
    }

    @Test
    public void loadWithoutAFreshFileReportsWhyAndHoldsNoPlaylist() throws Exception {
        // Nothing has been saved yet in this test, so the load finds no file.
        Intent missing = load(86400000L);
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

        expand();
        // The save is at least 20 ms old when a load allows only 1 ms, so the answer is STALE and
        // the slot stays empty.
        Thread.sleep(20);
        Radio103528_PlaylistManager.setCurrentPlaylist(null);
        Intent stale = load(1);
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        assertNull(Radio103528_PlaylistManager.getCurrentPlaylist());

        // A file that is no playlist fails without throwing: the status is ERROR_LOADING, so no load
        // is taken to be under way, and the screen expands again.
        FileOutputStream out = app.openFileOutput(FILE, 0);
        // Mode 0 in openFileOutput replaced the file saved above, so the load reads these bytes
        // instead of a playlist.
        out.write("not json".getBytes("UTF-8"));
        out.close();
        Intent broken = load(86400000L);
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", broken.getAction());
        assertEquals("ERROR_LOADING", broken.getStringExtra(EXTRA + "STATUS"));
        assertFalse(Radio103528_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void anExpandAfterACancelIsReportedOnceAsCancelled() {
        // The cancel comes in through onStartCommand before any expansion has been asked for, and
        // the expansion that follows must still end as cancelled and be reported exactly once.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        expand();
        int errors = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((PREFIX + "broadcast.ERROR").equals(sent.getAction())) {
                errors++;
                assertEquals("CANCELLED_EXPANDING", sent.getStringExtra(EXTRA + "STATUS"));
            }
        }
        assertEquals(1, errors);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio103528_PlaylistManager.getStatus(app));
    }

    @Test
    public void anUnreachableStreamListFailsTheExpansion() {
        PlaylistBuilder builder = new PlaylistBuilder("id", "title").addTracks(
                new String[] {"http://127.0.0.1:8472/live/missing.pls"}, new String[] {"Live"},
                new String[] {""}, new String[] {"stream"});
        // A failed expansion makes build return null, and isCancelled being false tells a failure
        // apart from a cancel.
        assertNull(builder.build());
        assertFalse(builder.isCancelled());
    }

    @Test
    public void theCursorWrapsOnlyWhenTheWholeListRepeats() {
        // The title and description arrays are empty, next to two asset files.
        Playlist playlist = new PlaylistBuilder("id", "title").addTracks(new String[] {"a.mp3", "b.mp3"},
                new String[0], new String[0], new String[] {"asset", "asset"}).build();
        // With no repeat mode set, moving back from the first track leaves the cursor at 0.
        playlist.moveToPrevious();
        assertEquals(0, playlist.getCurrentIndex());
        // Two moves forward from 0 stop at 1, the last index, and do not wrap.
        playlist.moveToNext(AdvanceMode.MANUAL);
        playlist.moveToNext(AdvanceMode.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK, an automatic advance stays on the current track.
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, a move forward from the last track wraps to 0, and a move back from 0
        // wraps to the last track, 1.
        playlist.moveToNext(AdvanceMode.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.moveToPrevious();
        assertEquals(1, playlist.getCurrentIndex());
    }
}
