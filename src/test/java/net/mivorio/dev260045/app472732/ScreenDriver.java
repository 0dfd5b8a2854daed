package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.station.StationServer;

/**
 * Drives a station screen the way a user does, for the screens' tests: the start screen is launched,
 * a tap on its row opens the screen, then rows, controls and menu items are tapped. Robolectric is
 * the host; this driver does what Android does around it: the services the screens bind
 * (AudioService, AudioCacheService) run here, the intents a screen starts are handed to their
 * services, and the media player plays every source for a minute. The station stand-in serves the
 * tracks' streams and files.
 */
final class ScreenDriver {
    /**
     * deliver and broadcasts match intent actions against this package prefix.
     */
    static final String PREFIX = "net.mivorio.dev260045.app472732.";
    /**
     * One minute in milliseconds, the length that every media source reports to the player.
     */
    static final int TRACK_MS = 60000;

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    final ActivityController<? extends Activity> controller;
    final Activity screen;
    private final StationServer station;
    /**
     * Counts the commands handed on, so each onStartCommand receives a new, increasing start id.
     */
    private int startId;

    /** Starts the station stand-in, or null where another run's station already serves the same folder. */
    static StationServer serveStation() throws IOException {
        try {
            // Only a BindException, meaning the port is taken, becomes null; any other IOException
            // reaches the test.
            return StationServer.start(StationServer.DEFAULT_PORT, new File("stubs/station"));
        } catch (BindException alreadyServed) {
            return null;
        }
    }

    private ScreenDriver(int row) throws Exception {
        station = serveStation();
        // Every source gets the same media info whatever its URI, so a test that plays for a few
        // seconds stays within one track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // Both services are registered before the start screen opens, so the binds the screen
        // makes during setup get these instances.
        audioService = bindable(AudioService.class);
        cacheService = bindable(AudioCacheService.class);

        ActivityCatalog start = StartTest.startApp();
        ListView rows = start.getListView();
        // The tap makes the start screen start an activity, which the shadow records instead of
        // launching.
        shadowOf(rows).performItemClick(row);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertNotNull("the start screen's row opened nothing", opened);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName());
        // setup runs the lifecycle through to resumed, with the intent the start screen sent.
        controller = Robolectric.buildActivity(screenClass, opened).setup();
        screen = controller.get();
        // Whatever the screen started during setup is delivered here, so the work it asked for is
        // finished before a test looks at the screen.
        deliver();
    }

    /** Opens the screen of the start screen's row (0 is Radio103528). */
    static ScreenDriver open(int row) throws Exception {
        return new ScreenDriver(row);
    }

    /**
     * A service created as Android does on the first bind. A bind to AudioService (whatever its
     * action) gets its binder, and a bind to the plain AudioCacheService component the cache's.
     */
    private <S extends Service> S bindable(Class<S> serviceClass) {
        // The service is only created and gets no start command, as on a first bind.
        S service = Robolectric.buildService(serviceClass).create().get();
        Intent bind = new Intent(app, serviceClass);
        ComponentName name = bind.getComponent();
        // AudioService is registered by component only, so any bind naming it gets this binder
        // whatever its action; the cache service is registered for the plain intent itself.
        if (serviceClass == AudioService.class) {
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(bind));
        } else {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        }
        return service;
    }

    /**
     * Hands every intent the app started to its service, then runs the main thread, until both are
     * quiet. An IntentService's work runs here on the test thread, so its result is in when this returns.
     */
    void deliver() throws Exception {
        // After 100 rounds the loop gives up with an AssertionError, so an app that keeps starting
        // services fails instead of hanging.
        for (int round = 0; round < 100; round++) {
            // Idling first lets main-thread work that was posted earlier start its services before
            // the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            // The host lists binds among the started services: a bind is no command. An IntentService
            // started without an action (FileDownloader) is a start all the same.
            boolean intentService = IntentService.class.isAssignableFrom(target);
            // An intent without an action that is not for an IntentService, or one with the audio
            // START action, is skipped here and not handed on as a command.
            if ((intent.getAction() == null && !intentService) || PREFIX.concat("audio.action.START").equals(intent.getAction())) {
                continue;
            }
            if (target == AudioService.class) {
                // Commands go to the same instances the screen is bound to, so bound state and
                // command state stay in one object.
                audioService.onStartCommand(intent, 0, ++startId);
            } else if (target == AudioCacheService.class) {
                cacheService.onStartCommand(intent, 0, ++startId);
            } else if (intentService) {
                @SuppressWarnings("unchecked")
                ServiceController<? extends IntentService> worker = Robolectric.buildService((Class<? extends IntentService>) target, intent).create();
                // onHandleIntent is protected, so it is called through reflection;
                // getDeclaredMethod finds it only if the target class declares it itself.
                Method work = target.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(worker.get(), intent);
                // The worker is destroyed after its single intent is handled.
                worker.destroy();
            } else {
                @SuppressWarnings("unchecked")
                Service service = Robolectric.buildService((Class<? extends Service>) target, intent).create().get();
                service.onStartCommand(intent, 0, ++startId);
            }
        }
        throw new AssertionError("the app keeps starting services");
    }

    /** Lets background work (track-info loaders, playback) run until the condition holds. */
    void await(String what, BooleanSupplier condition) throws Exception {
        // There are at most 500 rounds of 10 ms, about five seconds plus delivery time, before the
        // assertion below fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            deliver();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets the player run for the given time. */
    void play(long ms) throws Exception {
        // idleFor moves the main looper's clock forward and runs every task due in that time, so
        // timers on the screen see the time pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        deliver();
    }

    ListView list() {
        // The cast holds only for screens that extend ListActivity.
        return ((android.app.ListActivity) screen).getListView();
    }

    /** The row's title, as the list shows it. */
    String rowTitle(int row) {
        ListView list = list();
        // Measuring and laying out the list makes it create its row views; at 4000 px high every
        // row fits, so getChildAt(row) is the view of that row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    void tapRow(int row) throws Exception {
        shadowOf(list()).performItemClick(row);
        deliver();
    }

    /** Taps a control of the screen (play, pause, stop, prev, next, the shuffle and repeat boxes). */
    void press(int viewId) throws Exception {
        View view = screen.findViewById(viewId);
        assertNotNull("no view " + viewId, view);
        view.performClick();
        deliver();
    }

    String text(int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Long-presses the row and picks the context menu item with that title. */
    void contextItem(int row, int titleId) throws Exception {
        ListView list = list();
        // This is called for its layout alone, so that getChildAt(row) below returns a view.
        rowTitle(row);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The row number is passed as both the position and the id.
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row));
        screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item(menu, screen.getString(titleId)));
        deliver();
    }

    /** The options menu as the screen builds it. */
    MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Creating and then preparing the menu gives the items the visibility and checks the
        // screen sets for its current state.
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    void optionsItem(int itemId) throws Exception {
        MenuItem item = optionsMenu().findItem(itemId);
        assertNotNull("no options item " + itemId, item);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        deliver();
    }

    private static MenuItem item(MenuBuilder menu, String title) {
        // The titles seen are kept only for the failure message.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
            titles.add(menu.getItem(i).getTitle().toString());
        }
        throw new AssertionError("no menu item '" + title + "' in " + titles);
    }

    /** Picks the settings screen's default play mode as a user does: taps the setting, then a choice. */
    static void choosePlayMode(PodcastPreferences settings, int choice) {
        ListView rows = settings.getListView();
        rows.measure(0, 0);
        // Row 0 of the settings list is the play-mode setting; it is laid out at 800 px so that it
        // has a view to tap.
        rows.layout(0, 0, 480, 800);
        shadowOf(rows).performItemClick(0);
        // The tap opened the choices as an alert dialog; idling lets it show before a row of its
        // list is tapped.
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(choices.getListView()).performItemClick(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the screen started last (a share goes out as ACTION_SEND). */
    Intent startedActivity() {
        // The shadow removes the intent it returns, so a later call does not return it again.
        return shadowOf(screen).getNextStartedActivity();
    }

    Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The broadcasts the app sent with that action (without the package prefix), oldest first. */
    List<Intent> broadcasts(String action) {
        // The matches stay in the order the shadow recorded them.
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((PREFIX + action).equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    void close() {
        // The station is stopped only when this driver started it; otherwise another run still
        // serves it.
        controller.pause().stop().destroy();
        if (station != null) {
            station.stop();
        }
    }
}
