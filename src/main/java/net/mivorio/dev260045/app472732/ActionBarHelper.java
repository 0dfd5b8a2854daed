/*
 * Static helpers that every screen calls from onCreate and from its menu callbacks. getThemeId
 * supplies the index that applyActionBarTheme and updateTheme turn into a solid colour background,
 * and setupActionBar switches Up on or off. handleOptionsItem maps the default menu's items to a
 * screen launch or the about dialog. getActionBar lets code that holds a plain Activity reach the
 * support bar of whichever Sherlock base class it extends.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

/** Sets up and themes the screens' action bars and handles the default options menu. */
public final class ActionBarHelper {
    /** Action-bar background colour by theme id; the app has the one theme 0. */
    private static final int[] THEME_COLORS = { 0xFF1F3A56 };

    private ActionBarHelper() {
    }

    /** The action-bar theme id of the screens: no screen stores any other than 0. */
    public static int getThemeId(Context context) {
        return 0;
    }

    /** The flag is false in every screen and true in the settings screen; nothing depends on it. */
    public static void setupActionBar(ActionBar actionBar, boolean flag, boolean homeAsUp) {
        // Both settings follow homeAsUp together, so the Up caret appears only when a tap on the
        // home icon is delivered as android.R.id.home to handleOptionsItem.
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    public static void applyActionBarTheme(Activity activity, ActionBar actionBar, int themeId) {
        updateTheme(actionBar, themeId);
    }

    /** Called again on every start, with a bar that may be null. */
    public static void updateTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            // themeId indexes THEME_COLORS directly, so it must be 0 while the array holds one
            // colour; any other id throws ArrayIndexOutOfBoundsException.
            actionBar.setBackgroundDrawable(new ColorDrawable(THEME_COLORS[themeId]));
        }
    }

    /**
     * The default options menu: Up goes back to the start screen, About shows dialog 0 and
     * Settings opens PodcastPreferences. Any other item gives false.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up launches the start screen by class name instead of finishing this one, and passes
            // the app name where the catalog passes a row's label.
            ActivityLauncher.launchActivityByName(activity, "ActivityCatalog", activity.getString(R.string.app_name));
            return true;
        }
        if (id == R.id.about) {
            // Id 0 is the one that ActivityCatalog's onCreateDialog turns into the about dialog.
            activity.showDialog(0);
            return true;
        }
        if (id == R.id.settings) {
            ActivityLauncher.launchIntent(activity, new Intent(activity, PodcastPreferences.class));
            return true;
        }
        // False lets the caller fall through to its superclass, as ActivityCatalog chains it with
        // ||.
        return false;
    }

    /** The screen's title (its label, else the app name), used in the share text. */
    public static String getAppTitle(Activity activity, int themeId) {
        return activity.getTitle().toString();
    }

    /** The action bar of a Sherlock screen, or null for any other activity. */
    public static ActionBar getActionBar(Activity activity) {
        // Each Sherlock base class declares its own getSupportActionBar, so the activity is cast
        // to whichever one it extends.
        if (activity instanceof SherlockListActivity) {
            return ((SherlockListActivity) activity).getSupportActionBar();
        }
        if (activity instanceof SherlockPreferenceActivity) {
            return ((SherlockPreferenceActivity) activity).getSupportActionBar();
        }
        if (activity instanceof SherlockActivity) {
            return ((SherlockActivity) activity).getSupportActionBar();
        }
        return null;
    }

    public static void setTitle(ActionBar actionBar, CharSequence title) {
        // Needs a non-null bar; unlike updateTheme, this method does not check for null.
        actionBar.setTitle(title);
    }
}
