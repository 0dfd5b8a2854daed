/*
 * Starts ActivityCatalog the way the launcher does and checks its list. The tests cover the
 * station row count, the first row's label and its icon, and that tapping that row asks for
 * Radio103528, an activity the package manager resolves. ShellMenuTest and StartApp use startApp
 * to get a set-up catalog.
 */
package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * setup() runs the activity through create, start and resume, so the returned catalog already
     * has its list adapter.
     */
    static ActivityCatalog startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.mivorio.dev260045.app472732", "net.mivorio.dev260045.app472732.ActivityCatalog");
        return Robolectric.buildActivity(ActivityCatalog.class, launch).setup().get();
    }

    @Test
    public void launcherListsEveryStationWithItsIcon() throws Exception {
        ActivityCatalog catalog = startApp();
        ListView list = catalog.getListView();
        assertEquals(23, list.getAdapter().getCount());
        // Measuring and laying out the list makes it create its child views; without that
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The icons come from the loader's worker thread and are delivered on the main thread.
        for (int i = 0; i < 50 && ((ImageView) list.getChildAt(0).findViewById(R.id.activity_icon)).getDrawable() == null; i++) {
            // The sleep gives the worker time, and idle then runs what it posted; fifty rounds of
            // 20 ms cap the wait at about one second.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Station 103528", ((TextView) list.getChildAt(0).findViewById(R.id.activity_label)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.activity_icon)).getDrawable());
    }

    @Test
    public void tappingTheFirstStationRowStartsRadio103528() {
        ActivityCatalog catalog = startApp();
        shadowOf(catalog.getListView()).performItemClick(0);
        Intent started = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Radio103528.class.getName(), started.getComponent().getClassName());
        // A non-null resolve shows that the target activity is declared in the manifest
        // Robolectric loaded.
        assertNotNull(catalog.getPackageManager().resolveActivity(started, 0));
    }
}
