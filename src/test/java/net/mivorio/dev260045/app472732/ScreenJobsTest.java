/*
 * Runs the same user-level checks on every station screen. The runner makes one instance per row
 * of screens(); the @Before opens that screen from the start screen through ScreenDriver and
 * checks its class, and the @After closes it. Each test taps rows, controls or menu items through
 * the driver, then reads the audio service's state, the views, the toasts, the dialogs and the
 * recorded broadcasts. The parameters say where the bundled clip and the recording sit in each
 * three-row list and what the clip's title and file name are, because these differ from screen to
 * screen.
 */
package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Each station screen's jobs, driven from the start screen as a user drives it. Every screen lists a
 * live stream first, a bundled clip and a recording on the station stand-in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Each row holds the screen's class name, its row on the start screen, the clip's row, the
     * clip's title and file name, and the recording's row; "{0}" names each run after the screen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Only Radio103528 lists the recording before the clip (recording at row 1, clip at row
        // 2); start rows 21 and 22 are placed between other screens, not at the end.
        return Arrays.asList(new Object[][] {
            {"Radio103528", 0, 2, "Station jingle", "jingle.mp3", 1},
            {"Radio103532", 1, 1, "Studio ident", "ident.mp3", 2},
            {"Radio103536", 2, 1, "Station chime", "chime.mp3", 2},
            {"Radio103540", 3, 1, "Station beacon", "beacon.mp3", 2},
            {"Radio103544", 4, 1, "Station signal", "signal.mp3", 2},
            {"Radio103548", 5, 1, "Station pips", "pips.mp3", 2},
            {"Radio103552", 6, 1, "Station tone", "tone.mp3", 2},
            {"Radio103558", 7, 1, "Station bell", "bell.mp3", 2},
            {"Radio103566", 8, 1, "Station gong", "gong.mp3", 2},
            {"Radio103571", 9, 1, "Station tune", "tune.mp3", 2},
            {"Radio103577", 10, 1, "Station signal", "signal.mp3", 2},
            {"Radio103583", 21, 1, "Station sting", "sting.mp3", 2},
            {"Radio103596", 11, 1, "Station beacon", "beacon.mp3", 2},
            {"Radio103601", 12, 1, "Station beep", "beep.mp3", 2},
            {"Radio103605", 13, 1, "Station tone", "tone.mp3", 2},
            {"Radio103613", 14, 1, "Station bell", "bell.mp3", 2},
            {"Radio103617", 15, 1, "Station tune", "tune.mp3", 2},
            {"Radio103621", 22, 1, "Station bumper", "bumper.mp3", 2},
            {"Radio103625", 16, 1, "Station signal", "signal.mp3", 2},
            {"Radio103630", 17, 1, "Station bell", "bell.mp3", 2},
            {"Radio103634", 18, 1, "Station bumper", "bumper.mp3", 2},
            {"Radio103638", 19, 1, "Station sting", "sting.mp3", 2},
            {"Radio103645", 20, 1, "Station theme", "theme.mp3", 2},
        });
    }

    private final String screen;
    private final int startRow;
    private final int assetRow;
    private final String assetTitle;
    private final String assetFile;
    private final int fileRow;
    /**
     * A new driver is made for each test and closed in close.
     */
    private ScreenDriver driver;

    public ScreenJobsTest(String screen, int startRow, int assetRow, String assetTitle, String assetFile, int fileRow) {
        this.screen = screen;
        this.startRow = startRow;
        this.assetRow = assetRow;
        this.assetTitle = assetTitle;
        this.assetFile = assetFile;
        this.fileRow = fileRow;
    }

    @Before
    public void openFromStartScreen() throws Exception {
        driver = ScreenDriver.open(startRow);
        // A wrong startRow fails here, where the mismatch is plain, rather than inside a later
        // test.
        assertEquals(screen, driver.screen.getClass().getSimpleName());
    }

    @After
    public void close() {
        driver.close();
    }

    @Test
    public void listShowsThePlaylistExpandedSavedAndLoadedAgain() throws Exception {
        // The three rows are the stream first, then the clip and the recording at the rows the
        // parameters give.
        assertEquals(3, driver.list().getAdapter().getCount());
        assertEquals(screen + " live", driver.rowTitle(0));
        assertEquals(assetTitle, driver.rowTitle(assetRow));
        assertEquals("Episode 1", driver.rowTitle(fileRow));
        // Opening the screen had already expanded the playlist and saved it.
        assertFalse(driver.broadcasts(screen + ".PlaylistManager.broadcast.PLAYLIST_SAVED").isEmpty());
        // Back on the screen later, the saved playlist is loaded instead of expanded again.
        driver.controller.pause().stop();
        driver.deliver();
        driver.controller.restart().start().resume();
        driver.deliver();
        // There is exactly one PLAYLIST_LOADED since opening, so the first open sent none and this
        // one comes from the restart.
        assertEquals(1, driver.broadcasts(screen + ".PlaylistManager.broadcast.PLAYLIST_LOADED").size());
        assertEquals(assetTitle, driver.rowTitle(assetRow));
    }

    @Test
    public void tappingARowPlaysItWithItsTitleAndTheRunningTime() throws Exception {
        driver.tapRow(fileRow);
        // Three seconds of looper time show as "0:03" in minutes and seconds, well inside the
        // one-minute track.
        driver.play(3000);
        assertEquals(PlayerState.Playing, driver.audioService.getState());
        assertTrue(driver.text(R.id.track_title), driver.text(R.id.track_title).contains("Episode 1"));
        assertEquals("0:03", driver.text(R.id.time_current));
    }

    @Test
    public void playPauseAndStopButtonsDriveThePlayer() throws Exception {
        driver.press(R.id.play);
        driver.play(1000);
        assertEquals(PlayerState.Playing, driver.audioService.getState());
        assertEquals(View.VISIBLE, driver.screen.findViewById(R.id.pause).getVisibility());
        driver.press(R.id.pause);
        assertEquals(PlayerState.Paused, driver.audioService.getState());
        assertEquals(View.VISIBLE, driver.screen.findViewById(R.id.play).getVisibility());
        // While paused the time blinks; playing again shows it steadily.
        driver.play(500);
        assertEquals(View.INVISIBLE, driver.screen.findViewById(R.id.time_current).getVisibility());
        driver.press(R.id.play);
        driver.play(1000);
        assertEquals(PlayerState.Playing, driver.audioService.getState());
        assertEquals(View.VISIBLE, driver.screen.findViewById(R.id.time_current).getVisibility());
        driver.press(R.id.stop);
        assertEquals(PlayerState.Stopped, driver.audioService.getState());
        // Stopping puts the shown time back to "0:00".
        assertEquals("0:00", driver.text(R.id.time_current));
        // Stopped, the time stays shown: only a pause blinks it.
        for (int blink = 0; blink < 2; blink++) {
            driver.play(500);
            assertEquals(View.VISIBLE, driver.screen.findViewById(R.id.time_current).getVisibility());
        }
    }

    @Test
    public void nextAndPreviousStepThroughThePlaylist() throws Exception {
        // Playback starts on the stream at row 0; next moves to row 1, and prev returns to the row
        // titled with the screen name plus " live".
        driver.tapRow(0);
        driver.play(1000);
        driver.press(R.id.next);
        driver.play(1000);
        assertEquals(driver.rowTitle(1), driver.audioService.getCurrentItem().getTitle());
        assertTrue(driver.text(R.id.track_title).contains(driver.rowTitle(1)));
        driver.press(R.id.prev);
        driver.play(1000);
        assertEquals(screen + " live", driver.audioService.getCurrentItem().getTitle());
    }

    @Test
    public void shuffleBoxTogglesShuffleWithItsToasts() throws Exception {
        // Each press flips shuffle, and the toast and the playlist's mode are both checked after
        // each press.
        driver.press(R.id.indicator_shuffle_box);
        assertEquals("Shuffle on", driver.latestToast());
        assertEquals(PlaylistMode.SHUFFLE, driver.audioService.getPlaylist().getPlaylistMode());
        driver.press(R.id.indicator_shuffle_box);
        assertEquals("Shuffle off", driver.latestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, driver.audioService.getPlaylist().getPlaylistMode());
    }

    @Test
    public void repeatBoxStepsThroughTheRepeatModesWithTheirToasts() throws Exception {
        // Starting from repeat off, each press moves one step through one track, all tracks, and
        // back to off.
        driver.press(R.id.indicator_repeat_box);
        assertEquals("Repeating current song", driver.latestToast());
        driver.press(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", driver.latestToast());
        driver.press(R.id.indicator_repeat_box);
        assertEquals("Repeat off", driver.latestToast());
    }

    @Test
    public void optionsMenuSetsTheModesTheBoxesThenReadBack() throws Exception {
        // The menu items set the modes directly instead of stepping through them.
        driver.optionsItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, driver.audioService.getPlaylist().getPlaylistMode());
        driver.optionsItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, driver.audioService.getPlaylist().repeatMode);
        // The boxes step on from the modes the menu chose.
        driver.press(R.id.indicator_shuffle_box);
        assertEquals("Shuffle off", driver.latestToast());
        driver.press(R.id.indicator_repeat_box);
        assertEquals("Repeat off", driver.latestToast());
    }

    @Test
    public void stopFromTheOptionsMenuStopsThePlayer() throws Exception {
        driver.tapRow(assetRow);
        driver.play(1000);
        assertEquals(PlayerState.Playing, driver.audioService.getState());
        driver.optionsItem(R.id.stop);
        assertEquals(PlayerState.Stopped, driver.audioService.getState());
    }

    @Test
    public void downloadAndPlayChosenInTheSettingsPlaysTheRecordingsCachedCopy() throws Exception {
        // External storage is reported mounted for the rest of this test, before the settings
        // change and the download that follows it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        driver.optionsItem(R.id.settings);
        Intent opened = driver.startedActivity();
        assertEquals(PodcastPreferences.class.getName(), opened.getComponent().getClassName());
        // The screen is paused and stopped while the settings screen is in front, then restarted
        // after that screen is destroyed, as when a user comes back.
        driver.controller.pause().stop();
        ActivityController<PodcastPreferences> settings = Robolectric.buildActivity(PodcastPreferences.class, opened).setup();
        // Choice 1 is the second entry of the play-mode list, the one this test's name calls
        // download and play.
        ScreenDriver.choosePlayMode(settings.get(), 1);
        settings.pause().stop().destroy();
        driver.controller.restart().start().resume();
        driver.deliver();

        driver.tapRow(fileRow);
        String episode = "http://127.0.0.1:8472/episodes/episode1.mp3";
        // The download runs in the background, so the test polls until playback begins.
        driver.await("the recording's cached copy playing", () -> driver.audioService.isPlaying());
        String copy = driver.cacheService.getPath(episode);
        assertTrue(driver.cacheService.isCached(episode));
        assertArrayEquals(Files.readAllBytes(new File("stubs/station/episodes/episode1.mp3").toPath()), Files.readAllBytes(new File(copy).toPath()));
        // The player plays the local copy's path, not the recording's URL.
        assertEquals(copy, driver.audioService.controller.dataSource);
    }

    private Dialog trackInfo(int row) throws Exception {
        driver.contextItem(row, R.string.audio_context_menu_track_info);
        // The dialog comes up only after the background track-info work ends, and the screen's
        // showingTrackInfo field tells when that has happened.
        driver.await("the track info dialog", this::showingTrackInfo);
        return driver.latestDialog();
    }

    private boolean showingTrackInfo() {
        try {
            // The field is read by reflection; if it is missing or cannot be read, the test fails
            // with an AssertionError.
            return driver.screen.getClass().getDeclaredField("showingTrackInfo").getBoolean(driver.screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String shown(Dialog dialog, int viewId) {
        TextView view = (TextView) dialog.findViewById(viewId);
        // A hidden view counts as null, so assertEquals(null, ...) checks that a field is not
        // shown at all.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoOfTheStreamShowsTheStationsStatus() throws Exception {
        Dialog dialog = trackInfo(0);
        assertTrue(shown(dialog, R.id.title_text), shown(dialog, R.id.title_text).startsWith(screen + " live"));
        assertTrue(shown(dialog, R.id.shoutcast_text), shown(dialog, R.id.shoutcast_text).startsWith("Server online"));
        assertEquals("http://127.0.0.1:8472/live/station.mp3", shown(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfTheBundledClip() throws Exception {
        Dialog dialog = trackInfo(assetRow);
        assertEquals(assetTitle, shown(dialog, R.id.title_text));
        // A bundled clip has no station status, so that view is hidden.
        assertEquals(null, shown(dialog, R.id.shoutcast_text));
        assertEquals(assetFile, shown(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfTheFileReadsItsTags() throws Exception {
        // The metadata is keyed by the recording's URL with empty headers; only the artist and the
        // year are added, so the album view stays hidden.
        DataSource episode = DataSource.toDataSource("http://127.0.0.1:8472/episodes/episode1.mp3", new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The station crew");
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        Dialog dialog = trackInfo(fileRow);
        assertEquals("Episode 1", shown(dialog, R.id.title_text));
        assertEquals("The station crew", shown(dialog, R.id.artist_text));
        assertEquals(null, shown(dialog, R.id.album_text));
        assertEquals("2024", shown(dialog, R.id.year_text));
        assertEquals("http://127.0.0.1:8472/episodes/episode1.mp3", shown(dialog, R.id.description_text));
    }

    @Test
    public void loadingDialogWithoutItsTrackShowsTheErrorToast() throws Exception {
        // A screen recreated while its loading dialog is up gets the dialog back from Android
        // (restoreManagedDialogs), and the track is gone when an unreadable asset had already dropped
        // it. Robolectric's activity keeps no managed dialogs across a restore, so the test shows it.
        driver.screen.showDialog(3);
        // Delivering runs the dialog's preparation, which finds no track to show.
        driver.deliver();
        assertEquals("Unable to get track info", driver.latestToast());
        // The dialog is no longer among the screen's dialogs, so it was removed and not merely
        // dismissed.
        assertNull(shadowOf(driver.screen).getDialogById(3));
    }

    @Test
    public void loadingDialogRestoredBeforeThePlaylistLoadsShowsTheClipsTitle() throws Exception {
        // Turned while the bundled clip's track info loads: the screen is created again from its
        // saved state, and Android prepares the restored loading dialog before the playlist is back.
        Bundle state = new Bundle();
        // The clip's item is stored under the key from which the screen restores the track whose
        // info is loading.
        state.putParcelable("GettingTrackInfo", (AudioItem) driver.list().getAdapter().getItem(assetRow));
        // setup(state) creates a second activity with the bundle as its saved state, as after the
        // device is turned.
        ActivityController<? extends Activity> turned = Robolectric.buildActivity(driver.screen.getClass(), driver.screen.getIntent()).setup(state);
        turned.get().showDialog(3);
        // Idling runs the preparation of the dialog that showDialog set off.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(assetTitle, shown(driver.latestDialog(), R.id.title_text));
        // This second activity is torn down here because the driver closes only its own.
        turned.pause().stop().destroy();
    }

    @Test
    public void shareFromTheContextMenuSendsTheRowsTitleAndStream() throws Exception {
        driver.contextItem(0, R.string.audio_context_menu_share);
        Intent share = driver.startedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a fixed phrase, then the row's title, then the stream's address.
        assertEquals("I'm listening to " + screen + " live http://127.0.0.1:8472/live/station.mp3",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshFromTheOptionsMenuExpandsThePlaylistAgain() throws Exception {
        driver.optionsItem(R.id.refresh);
        // There are two PLAYLIST_EXPANDED broadcasts: one from opening the screen and one from the
        // refresh.
        assertEquals(2, driver.broadcasts(screen + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED").size());
        assertEquals(3, driver.list().getAdapter().getCount());
    }
}
