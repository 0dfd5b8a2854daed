/*
 * Builds the start screen's list from two parallel string arrays, one of class names and one of
 * labels, and opens the tapped screen by the class name at the same position. Each row's icon is
 * loaded off the main thread: getView clears the icon, and loadIcon tags the ImageView with its
 * position, queues an IconRequest on the shared IconLoader and starts a thread that runs the
 * loader's worker. Every lifecycle callback is reported to ActivityTracker. The loader's icons are
 * reloaded on a configuration change and recycled on destroy.
 */
package net.mivorio.dev260045.app472732;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The start screen (activity 000): one row per station screen, with its label and its icon from
 * activity_000_icons. A tap opens the screen through ActivityLauncher.
 */
public class ActivityCatalog extends SherlockListActivity {
    private String[] classNames;
    private IconLoader iconLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        // The list length follows the labels array, and classNames is indexed by the same
        // position, so the two arrays must be the same length and in the same order.
        this.classNames = resources.getStringArray(R.array.activity_000_classes);
        String[] labels = resources.getStringArray(R.array.activity_000_labels);
        ActivityEntry[] entries = new ActivityEntry[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // A row holds only its label; its icon is found by position each time the row is
            // drawn.
            entries[i] = new ActivityEntry(this, (byte) 0);
            entries[i].label = labels[i];
        }
        // One loader and one cache serve the screen's whole life; loadIcon, onConfigurationChanged
        // and onDestroy all use this instance.
        this.iconLoader = new IconLoader(new LruImageCache(this), this);
        setListAdapter(new EntryAdapter(entries));
        // The root screen: no Up.
        ActionBar actionBar = getSupportActionBar();
        int themeId = ActionBarHelper.getThemeId(this);
        ActionBarHelper.setupActionBar(actionBar, false, false);
        ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        ActivityTracker.onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // Pause, back and destroy are reported before the superclass runs; the other events are
        // reported after it.
        ActivityTracker.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared handler sees the item first, and only an item it does not handle goes to the
        // superclass.
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the about dialog that ActionBarHelper requests with showDialog(0).
        return id == 0 ? DialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ActivityEntry entry = (ActivityEntry) list.getItemAtPosition(position);
        // The class name is taken by position, not from the entry, so a reordered labels array
        // would open the wrong screen.
        ActivityLauncher.launchActivityByName(this, this.classNames[position], entry.label);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The icons are fetched again from the Resources of the new configuration.
        this.iconLoader.reloadIcons(getResources());
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        // The icons are recycled after the tracker hears of the destroy and before the superclass
        // tears the screen down.
        this.iconLoader.recycleIcons();
        super.onDestroy();
    }

    /** Queues the row's icon for the loader's worker, which delivers it on the main thread. */
    private void loadIcon(ImageView icon, int index) {
        // The tag records the row that this view now shows, and the setter is given the same
        // index, so a delivered icon can be checked against the view's current tag.
        icon.setTag(Integer.valueOf(index));
        IconRequest request = new IconRequest(this.iconLoader, (byte) 0);
        request.iconId = index;
        request.target = new TagCheckedImageSetter(icon, index);
        // The queue is added to under the worker object's monitor, the lock this code uses for the
        // queue.
        synchronized (this.iconLoader.worker) {
            this.iconLoader.queue.add(request);
        }
        // A finished thread can't be started again; each new one drains whatever is queued.
        this.iconLoader.thread = new Thread(this.iconLoader.worker);
        this.iconLoader.thread.start();
    }

    private final class EntryAdapter extends ArrayAdapter<ActivityEntry> {
        EntryAdapter(ActivityEntry[] entries) {
            super(ActivityCatalog.this, R.layout.activity_000_row, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its child views, so only the label and the icon are rewritten.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.activity_000_row, parent, false);
            ((TextView) row.findViewById(R.id.activity_label)).setText(getItem(position).label);
            ImageView icon = (ImageView) row.findViewById(R.id.activity_icon);
            // The icon is cleared first, so a recycled row does not show the previous row's icon
            // until its own icon arrives.
            icon.setImageDrawable(null);
            loadIcon(icon, position);
            return row;
        }
    }
}
