/*
 * Shows the podcast settings screen, keeps each list setting's summary set to the label of its
 * chosen entry, and lets other code read the stored default play mode without opening the screen.
 * onCreate inflates the screen and finds the play-mode list. onResume fills that list's summary
 * and subscribes this activity to preference changes. onSharedPreferenceChanged then refreshes the
 * summary of whichever list changed.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference playModePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);

        // CONFIGURE THE ACTION BAR
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // SETUP THE ACTION BAR
            ActionBarHelper.setupActionBar(actionBar, true, false);

            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));

            // DISABLE THE BUTTON THAT TAKES THE USER TO THE HOME SCREEN
            actionBar.setHomeButtonEnabled(false);
        }

        // This must run after addPreferencesFromResource, because findPreference only searches the
        // hierarchy that call inflated; the cast assumes the key names a ListPreference in that
        // XML.
        playModePreference = (ListPreference) 
                getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }

    /**
     * Returns STREAM when no value is stored. A stored string that names no PlaybackMode constant
     * makes valueOf throw IllegalArgumentException.
     */
    public static PlaybackMode getDefaultPlayMode(Context context) {
        PlaybackMode result = PlaybackMode.STREAM;
        String s;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            s = sharedPreferences.getString(
                    "DEFAULT_PLAY_MODE", PlaybackMode.STREAM.name());
            result = PlaybackMode.valueOf(s);
        }
        return result;
    }
      
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // STOP ACTIVITY TRACKING
        ActivityTracker.onActivityStopped(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // getEntry gives the human-readable label that matches the stored value, not the stored
        // value itself.
        playModePreference.setSummary(
                playModePreference.getEntry().toString());

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        Preference pref = findPreference(key);
        // Keys that are not list preferences on this screen are skipped; that includes keys for
        // which findPreference returns null, since instanceof is false for null.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference)pref;
            pref.setSummary(listPref.getEntry());
        }
    }
}
