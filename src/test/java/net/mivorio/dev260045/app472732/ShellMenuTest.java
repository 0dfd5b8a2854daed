/*
 * Robolectric tests of the options menu shared by the app's screens and of its network check. The
 * first test opens settings from the start screen and changes the default play mode. The second
 * test checks About and Up from a station screen. The third test fakes a connected Wi-Fi network
 * and checks that it counts as available.
 */
package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The shared default options menu of the screens: the settings screen, the About box and Up; and the shell's network check. */
@RunWith(RobolectricTestRunner.class)
public class ShellMenuTest {
    @Test
    public void settingsFromTheStartScreenShowAndStoreTheDefaultPlayMode() throws Exception {
        ActivityCatalog catalog = StartTest.startApp();
        assertTrue(shadowOf(catalog).clickMenuItem(R.id.settings));
        Intent opened = shadowOf(catalog).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), opened.getComponent().getClassName());

        // setup() drives the screen through create, start and resume, so its preferences exist
        // before findPreference looks them up.
        ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class, opened).setup();
        PodcastPreferences settings = controller.get();
        ListPreference playMode = (ListPreference) settings.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary().toString());

        // Choosing entry 1 must update both the shown summary and the stored value, as the next
        // two assertions check.
        ScreenDriver.choosePlayMode(settings, 1);

        assertEquals("Download and play", playMode.getSummary().toString());
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(settings));
        // Ends the lifecycle in order so the screen does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aboutAndUpFromAStationScreen() throws Exception {
        ScreenDriver driver = ScreenDriver.open(2);
        // try/finally closes the driver even when an assertion fails midway.
        try {
            ActionBar bar = ((SherlockListActivity) driver.screen).getSupportActionBar();
            // Masking keeps only the home-as-up bit, so other display options may be set without
            // failing the check.
            assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            driver.optionsItem(R.id.about);
            AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(about.isShowing());
            assertEquals(driver.screen.getString(R.string.app_name), shadowOf(about).getTitle().toString());

            // Clicking the home item simulates the action-bar Up button.
            assertTrue(shadowOf(driver.screen).clickMenuItem(android.R.id.home));
            Intent up = driver.startedActivity();
            assertEquals(ActivityCatalog.class.getName(), up.getComponent().getClassName());
            // Only the clear-top flag is tested; other flags on the Up intent are ignored.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } finally {
            driver.close();
        }
    }

    @Test
    public void aConnectedWifiNetworkCountsAsAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state is CONNECTED, the type is Wi-Fi, the subtype is 0 and isAvailable is true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable(context));
    }
}
