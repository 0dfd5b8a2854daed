/*
 * Shows a radio playlist as a list screen and drives playback by sending intents to AudioService,
 * while bound to both AudioService and AudioCacheService. On create, the playlist is either built
 * at once from the track resource arrays or requested from Radio103532_PlaylistManager.
 * PlaylistManagerReceiver then installs the loaded or expanded list, hands it to the bound service
 * and refreshes the adapter. onStart binds both services and registers three receivers, and onStop
 * undoes each of these and saves an expandable playlist, so the two must stay paired.
 * AudioServiceReceiver copies player state, position and now-playing text into the title, time and
 * play/pause views, but only while the service holds this activity's playlist.
 */
package net.mivorio.dev260045.app472732;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List activity that also listens for clicks on the play, pause and stop buttons and on the
 * shuffle, repeat, previous and next controls that route to onClick. Playlist indexes are adapter
 * positions plus listOffset throughout.
 */
public class Radio103532 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar shows
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    private static boolean enabled = true;

    // context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Each group id is a case in onContextItemSelected, and the menu item's own id carries the row
     * position rather than a command. onCreateContextMenu adds only the track-info, ringtone,
     * notification, alarm and share groups, so the others are reached only if a menu item is built
     * with those group ids elsewhere.
     */
    private static final int MENU_GROUP_CACHE = 11;
    private static final int MENU_GROUP_PRELOAD = 12;
    private static final int MENU_GROUP_REMOVE_FROM_CACHE = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_GOTO_CURRENT = 15;
    private static final int MENU_GROUP_PAUSE_CURRENT = 16;
    private static final int MENU_GROUP_STOP_CURRENT = 17;
    private static final int MENU_GROUP_PAUSE_AFTER_CURRENT = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * -1 means no theme has been resolved yet; onCreate then fills it from ActionBarHelper, and
     * the value is passed on for theming and for the app title used in share text.
     */
    int themeId = -1;
    /**
     * Replaced in every onStart by the default play mode read from PodcastPreferences.
     */
    PlaybackMode sourceType = PlaybackMode.STREAM;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * True only while the bindService call for AudioCacheService reported success; onStop unbinds
     * only when it is set and then clears it, so a failed bind is retried on the next onStart.
     */
    boolean serviceReady;
    /**
     * These flags gate both the context menu entries and their handlers. With the defaults here,
     * the ringtone, notification and alarm entries stay hidden and share is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action, so the ShareActionProvider and its
     * history file are not set up.
     */
    private boolean shareHistoryEnabled = false;
    boolean timeHidden = false;
    /**
     * True when the playlist is managed by Radio103532_PlaylistManager (load, expand, save) rather
     * than built directly from resources. It decides the work done in onRestart and onStop and is
     * kept across recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;

    /**
     * refreshInProgress records a spinner request made while the refresh menu item did not exist
     * yet, so onCreateOptionsMenu can show it later. refreshAvailable decides whether the refresh
     * item is kept in the menu.
     */
    private boolean refreshInProgress, refreshAvailable;

    /**
     * Set by onCreateOptionsMenu only when refreshAvailable; null means the spinner has to be
     * deferred.
     */
    private MenuItem refreshMenuItem;

    /**
     * A non-null receiver is a registered one. onStart registers each receiver only while it is
     * null, and onStop unregisters and nulls it, so registration cannot be doubled.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * When set, the next refreshList starts track 0 if the service is idle, or stopped on a
     * different playlist, and then clears the flag; onCreate resets it to false.
     */
    boolean awaitingPlaylistSync;
    /**
     * Created on the main thread, so runnables posted from onPrepareDialog run after the dialog
     * preparation has returned.
     */
    private final Handler mainHandler = new Handler();
    private int rotation = -1;

    private boolean retainingConfig;
    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied once in onResume, which then drops it.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to get playlist indexes. It is private and not assigned in this
     * class, so it stays 0 and positions map one to one.
     */
    private int listOffset;

    /**
     * Bound to AudioCacheService in onStart and unbound in onStop while serviceReady is set.
     */
    private ServiceConnection playlistConnection = new CacheServiceConnection(this);

    /**
     * The last text handed to setTrackTitle. It is saved under "StatusText", reapplied in
     * onCreate, and compared with the no_track string by AudioServiceReceiver to decide whether to
     * blank the title.
     */
    String statusText;

    /**
     * AudioServiceReceiver starts its blinking when the player pauses and stops it for the
     * preparing, playing and stopped states.
     */
    ProgressTimer positionTicker = new ProgressTimer(new BlinkIndicatorRunnable(this));
    /**
     * Posted on timeView with a 1000 ms delay by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);

    /**
     * While this is null, the cache, preload and delete menu actions fall back to starting
     * AudioCacheService with an intent, removing from the cache does nothing, and isCached reports
     * false.
     */
    AudioCacheService audioCacheService;

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty, optionally followed
     * by the uri, and wraps the result in the listening_to string. For example, title "Song",
     * artist "A", no album and year "1999" gives "Song (A, 1999)".
     */
    private String describeItem(AudioItem item) {
        String trackName = "";
        if (item != null) {
            trackName = item.getTitle();

            if (trackName != null && trackName.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean showArtist = artist != null && artist.length() > 0;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showYear = year != null && year.length() > 0;

                // The parentheses are added only if at least one of artist, album or year is
                // present; the comma chains start from the first part present, so no leading comma
                // appears.
                if (showArtist || showAlbum || showYear) {
                    trackName += " (";

                    if (showArtist) {
                        trackName += artist;
                        if (showAlbum) {
                            trackName += ", " + album;
                        }
                        if (showYear) {
                            trackName += ", " + year;
                        }
                    } else if (showAlbum) {
                        trackName += album;
                        if (showYear) {
                            trackName += ", " + year;
                        }
                    } else if (showYear) {
                        trackName += year;
                    }

                    trackName += ")";
                }

                // The item decides whether its uri is shown; it is joined with a single space
                // after the title text.
                if (item.shouldShowUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                // Without a title, the uri alone is used and no metadata is shown; without either,
                // the name stays empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    trackName = item.getUri();
                } else {
                    trackName = "";
                }
            }
        }

        // A null item also reaches this line, with an empty name.
        return getString(R.string.listening_to, trackName);
    }

   /**
    * Checks, in order: external storage mounted, playlist present, index valid and item found,
    * item not a live stream, and, for the ringtone type only, telephony present. The first check
    * that fails produces a toast naming the type. On success SetRingtoneService receives the item,
    * the playlist's asset folder and the RingtoneManager type, and reports back through the
    * broadcasts SetRingtoneReceiver listens for.
    */
   private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();

                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The extras carry the item itself, its asset folder and the type code, so
                        // the service does not need the playlist.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio103532_PlaylistManager to load the saved JSON playlist no older than maxAgeMillis.
     * The answer comes back as PLAYLIST_LOADED, which installs the list, or PLAYLIST_NOT_LOADED,
     * which makes PlaylistManagerReceiver call expandPlaylist. onCreate passes 86,400,000 ms (24 ×
     * 60 × 60 × 1000) or 0.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.action.LOAD", null,
                this, Radio103532_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103532_playlist.json");
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
     * then scrolls to the position saved by savePosition and, if a sync is awaited, may start
     * track 0. A null list skips everything, including the sync.
     */
    void refreshList(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103532));
            } else  {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // These keys live in the activity-private preferences from getPreferences, a separate
            // store from the PREFS_NAME file that holds the shuffle and repeat modes.
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int index = sp.getInt(LIST_INDEX, 0);
                int top = sp.getInt(LIST_TOP, 0);

                // Restores the first visible row and its pixel offset; with nothing saved, both
                // default to 0 and the list opens at its top.
                getListView().setSelectionFromTop(index, top);
            }

            if (awaitingPlaylistSync && playlist != null && audioService != null) {
                // True when the service's playlist matches this one by isSamePlaylist, not by
                // identity; playback is started only when the service is idle, or stopped on some
                // other playlist.
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !isPlaying)) {
                    playTrack(0);
                }
                awaitingPlaylistSync = false;
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one already on screen instead
     * of queueing another.
     */
    private Toast toast = null;
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object, then persists it under PREF_PLAYLIST_MODE, where getPlaylistMode reads it
     * first. A null or empty toast text shows nothing, as the options menu passes.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // commit writes synchronously, so a getPlaylistMode call right after this sees the new
        // value.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }



        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service gets the mode directly instead of
     * through its playlist. The stored name is what the repeat toggle in onClick steps from.
     */
    private void setRepeatMode(final RepeatMode mode, final String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only if playing is true and the
     * service holds this playlist, so playback of another playlist shows play here. Both views are
     * looked up lazily and kept.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

        // Play/pause buttons
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);

        }
        if (playButton != null){
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    // true when the audio cache already holds a file for the given uri
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Selects the index in the activity's playlist, gives that playlist to the service and asks it
     * to play the index. The item is read through getListAdapter, so the adapter must already
     * exist, and nothing is sent to the service while it is unbound or the adapter returns null.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Auto resume is turned off before the play intent so the explicit choice here wins.
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached view makes updateNowPlaying set the title again, because it only
            // writes the title while trackTitleView is null.
            trackTitleView = null;

            // Binding with the play intent covers the case where no connection exists yet; once
            // bound, the now-playing views are refreshed directly.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Looked up lazily by setTimeText; updateNowPlaying and the receiver check it before posting
     * or changing visibility.
     */
    TextView timeView;
    void setTimeText(final String text) {
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOfItem(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied only when the service already had a playlist; with
                // none, the new list is installed without it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getTypeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * Looked up lazily by the Stopped branch of AudioServiceReceiver and cleared in onStop;
     * position broadcasts update it only once it has been found.
     */
    SeekBar seekBar;

    // sets the title line and remembers it as the status text
    private void setTrackTitle(final String text) {
        // statusText is set even when the view is missing, so the text is still saved and
        // restored.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }


    /**
     * Used by both onStart and playTrack; serviceBound and bindRequested track its state.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);

    /**
     * Cleared in onDestroy; most methods skip their service work while it is null.
     */
    AudioService audioService;

    /**
     * bindRequested stops onStart from binding a second time while a bind is pending. onStop
     * resets both flags only when serviceBound is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    /**
     * Shared preferences file holding the two mode names; it is separate from the activity-private
     * store used for the list position.
     */
    private static final String PREFS_NAME = "net.mivorio.dev260045.app472732.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    Playlist playlist;
    /**
     * Path given to PlaylistBuilder for both the resource-built playlist and the expansion shell.
     */
    private final static String DEFAULT_PLAYLIST_NAME = "Radio103532/radio_playlist_472732_260045_103532";
    PlaylistLoadTask pendingLoader;

    /**
     * Builds a playlist shell with the current shuffle mode and repeat off, and publishes it
     * through the manager's static setCurrentPlaylist. It then asks the manager to expand it from
     * the four track resource arrays and save the result, and shows the refresh spinner. The
     * answer arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and both hide the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103532_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist pl = builder.setPath(DEFAULT_PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();

        if (pl != null) {
            // The shell travels through a static field rather than the intent, so it must be set
            // before the service is started.
            Radio103532_PlaylistManager.setCurrentPlaylist(pl);

            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103532_track_files);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103532_track_titles);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103532_track_descriptions);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103532_track_types);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                    "Radio103532_playlist.json");
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshProgress();
        } else {
            // If the builder fails, the list is redrawn with whatever playlist the activity
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * A stored name that is not a PlaylistMode constant makes valueOf throw
     * IllegalArgumentException. Without a stored name, the order is the activity's playlist, then
     * the service, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_PLAYLIST_MODE, null);
        PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and the top of its view. For example, row 7 scrolled up by 20
     * px is saved as index 7 and top -20, which refreshList passes to setSelectionFromTop. With no
     * child view the top is 0.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);

                // The playlist's player state must be non-null here, since its name is stored
                // together with the current index.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Compares with isSamePlaylist, so a different object holding the same playlist still counts.
     * AudioServiceReceiver ignores every broadcast while this is false.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // returns true if the phone supports telephony (GSM or CDMA)
    private boolean hasTelephony() {
        // Starts true, so a missing TelephonyManager counts as having telephony; only a reported
        // phone type of NONE turns it off.
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }
        return hasTelephony;
    }

    /**
     * Picks the text in order. First comes the service's now-playing text, unless it equals
     * no_track, plus the current item's uri when shown. If the service has no current track, the
     * description of the playlist's current item is used. An empty result falls back to "listening
     * to" the app title.
     */
    private Intent buildShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(
                    getString(R.string.no_track))) {
                shareMessage += getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareMessage = describeItem(item);

            }
        }

        if (shareMessage.length() == 0) {
            String appName = ActionBarHelper.getAppTitle(this, themeId);
            shareMessage = getString(R.string.listening_to, appName);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return shareIntent;
    }

    /**
     * With the menu item present, the spinner replaces it and the pending flag is cleared.
     * Otherwise only the flag is set, and onCreateOptionsMenu calls back here once the item
     * exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Safe to call with no menu item; it always clears the pending flag so a later menu creation
     * shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Does nothing unless the service holds this playlist. A position of -1 shows "0:00", and
     * while playing, positionUpdater is posted 1000 ms later on timeView.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is fetched only when no title view is cached, that is, after playTrack
                // or onStop cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.formatTime(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is passed through the manager's static current playlist before the SAVE intent,
     * which carries only the file name; the PLAYLIST_SAVED reply is not acted on.
     */
    final void savePlaylist() {
        Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.action.SAVE", null,
                this, Radio103532_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103532_playlist.json");
        Radio103532_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before super handles the press, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and plays its current index, or 0 with no
     * playlist. Pause and stop only send service actions. Previous and next go to the service
     * while it holds this playlist; otherwise they only move the list's own selection and redraw
     * the rows. Shuffle flips between two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    // Player type 3 matches the value sent with the START intent in onStart.
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Without the service on this playlist, only the highlighted row moves and nothing
                // is played.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getRewindAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle goes back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_REPEAT_MODE, null);
                // With nothing stored the cycle starts from OFF, so the first tap turns on
                // ONE_TRACK.
                RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id is the adapter position set in onCreateContextMenu, and listOffset turns it
     * into a playlist index; an id of -1 and unknown groups go to super. Each action checks its
     * allow flag or its needed state again, because the menu may have been built before that state
     * changed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int index = item.getItemId();
        boolean handled = index != -1;
        if (handled) {
            // Position here is listOffset plus the row; with listOffset at 0, row 5 maps to
            // playlist index 5.
            int position = listOffset + index;
            switch(item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_GROUP_NOTIFICATION:
                    if (notificationAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_GROUP_ALARM:
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            // getItem is called without isValidIndex here; the null check that
                            // follows covers a missing item.
                            AudioItem playlistItem = playlist.getItem(position);
                            if (playlistItem != null) {
                                String shareMessage = describeItem(playlistItem);
                                String appName = null;
                                if (shareMessage.length() == 0) {
                                    appName = ActionBarHelper.getAppTitle(this, themeId);
                                    shareMessage = getString(R.string.listening_to, appName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Only the item is recorded here; showing dialog 3 makes onPrepareDialog pick and
                // start the matching loader, and pendingItem survives recreation through the saved
                // state.
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            AudioItemType type = playlistItem.getTrackType();
                            type.isLiveStream();
                            pendingItem = playlistItem;
                            showDialog(DIALOG_TRACK_INFO_LOADING);
                        }
                    }
                    break;

                case MENU_GROUP_CACHE:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);

                        // Only cacheable, non-live items are downloaded.
                        if (playlistItem != null &&
                                playlistItem.isCacheable() &&
                                !playlistItem.getTrackType().isLiveStream()) {

                            // Cache and preload differ only in the last download argument and the
                            // AUTOPLAY extra: true here, false for preload.
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(),
                                        false, true);

                            } else {
                                Intent cacheIntent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        playlistItem.getUri());
                                cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_PRELOAD:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);

                        if (playlistItem != null &&
                                playlistItem.isCacheable() &&
                                !playlistItem.getTrackType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(),
                                        false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        playlistItem.getUri());
                                cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY",
                                        false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                // Unlike cache and delete, this has no intent fallback, so it does nothing while
                // the cache service is unbound.
                case MENU_GROUP_REMOVE_FROM_CACHE:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            audioCacheService.cancelDownload(playlistItem.getUri());
                        }
                    }
                    break;

                case MENU_GROUP_PLAY:
                    playTrack(position);
                    break;

                case MENU_GROUP_GOTO_CURRENT:
                    playTrack(position);
                    break;

                // Pause and stop act only when the row is the current index of a playlist the
                // service holds; auto resume is turned off first.
                case MENU_GROUP_PAUSE_CURRENT:
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;

                case MENU_GROUP_STOP_CURRENT:
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;

                // For the playing row, the service releases its track and the saved progress is
                // set to 0. For any other row, only the progress is set to 0, and only while the
                // cache service is bound. The rows are redrawn only if one of these happened.
                case MENU_GROUP_PAUSE_AFTER_CURRENT:
                    if (audioService != null && playlist != null) {
                        boolean refresh = (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position));
                        if (refresh) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                refresh = true;
                            }
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes through the bound cache service, or else starts it with a DELETE intent
                // carrying the uri.
                case MENU_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(playlistItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        playlistItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the layout, controls, theme and context menu, restores the track-info and refresh
     * state from a saved bundle, then gets a playlist. If the manager is idle, an expandable
     * playlist is loaded asynchronously and any other is built from resources at once. If it is
     * busy, its result broadcast will bring the list.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the stub view
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // setInflatedId(-1) (View.NO_ID) leaves the inflated view's own id in place, so
            // lookups such as R.id.track_title and R.id.play find the controls.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            final View inflatedView = stub.inflate();

            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color string ColorParser rejects is ignored and the view keeps its layout
                    // color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {}
                }
            }
        }

        // The buttons are looked up after the stub is inflated, because they live in the inflated
        // controls layout.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // theme and style
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, supportActionBar, themeId);
        }

        final ListView lv = getListView();
        registerForContextMenu(lv);

        int bgColor = 0x7f333333; // half-transparent frosting colour (ARGB)
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(bgColor);
        }

        // Records whether track info was being fetched at save time, so the playlist load below
        // can avoid a cached copy.
        boolean waitingForTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                waitingForTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Reapplying the saved status text also caches the title view, so updateNowPlaying
            // will not overwrite it with the service's text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Any pending sync from a previous instance is dropped; refreshList will not start
        // playback on its own.
        awaitingPlaylistSync = false;

        // Work is started only when the manager is not already loading or expanding, so a
        // recreated activity does not queue a second request.
        if (!Radio103532_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103532_track_types,
                    R.array.Radio103532_track_files);

            if (playlistExpandable) {
                refreshAvailable = true;
                // Use a max age of one day, or 0 while track info is shown or being fetched
                final long maxAge = (showingTrackInfo || waitingForTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath(DEFAULT_PLAYLIST_NAME)
                        .setTrackResources(this, R.array.Radio103532_track_files,
                                R.array.Radio103532_track_titles,
                                R.array.Radio103532_track_descriptions,
                                R.array.Radio103532_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();

                // A resource-built playlist is shown at once, since no broadcast will arrive for
                // it.
                refreshList(lv);
            }
        } else {
            // On recreation the saved flags are kept; only a fresh start recomputes expandability
            // while the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103532_track_types,
                        R.array.Radio103532_track_files);
                refreshAvailable = playlistExpandable;
            }

            if (Radio103532_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        AudioServiceHelper.initialize(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded at creation.
            rotation = display.getRotation();
        }
    }

    /**
     * Builds entries only for a valid playlist index. Each item id is the raw adapter position,
     * not the playlist index, because onContextItemSelected adds listOffset itself. The ringtone
     * entry also requires telephony, and a missing item gives the generic header with no
     * track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(MENU_GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(MENU_GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    // dialog ids
    static final int DIALOG_ID_ABOUT = 0;
    /**
     * Dialog 3 is the loading spinner that starts a track-info loader; dialog 2 shows the loaded
     * fields.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_LOADING = 3;

    /**
     * Item whose track info is being fetched; onSaveInstanceState stores it so a recreated
     * activity knows a fetch was in progress. onDestroy and clearTrackInfo drop it.
     */
    AudioItem pendingItem;
    private View trackInfoView;
    /**
     * Gates the filling of dialog 2 in onPrepareDialog and is saved across recreation together
     * with the track info strings.
     */
    boolean showingTrackInfo;

    // these are declared here because we have to display them again on rotation if needed
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;

    /**
     * The loader started for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask loadTask;
    /**
     * Cancelled and cleared in onStop; startCacheSync replaces it.
     */
    private RadioCacheSyncTask trackInfoTask;

    /**
     * The track info callbacks call this once dialog 3 is gone: the finished or cancelled loader
     * and its item are dropped, so a saved state does not start the load again.
     */
    void clearTrackInfo() {
        loadTask = null;
        pendingItem = null;
    }

    /** A newly filled track info dialog opens at its top. */
    void prepareTrackInfo() {
        trackInfoScrollY = 0;
    }

    /** Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
    void startCacheSync() {
        // Cancelling the previous task first keeps at most one sync running; the activity is given
        // to the task before it executes.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        }
        trackInfoTask = new RadioCacheSyncTask();
        trackInfoTask.radio = this;
        trackInfoTask.execute();
    }

    /**
     * Each dialog is created once per id and reused by showDialog, so the per-show content belongs
     * in onPrepareDialog. The info dialog's OK and cancel handlers and the loading dialog's cancel
     * handler are given this activity.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ID_ABOUT:
                dialog = DialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagResetAlt(this))
                        .setOnCancelListener(new CancelFlagResetAlt(this))
                        .create();
                break;

            case DIALOG_TRACK_INFO_LOADING:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadTaskAlt(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu into the same Menu. The share item is
     * removed unless share history is enabled, and the refresh item is removed unless
     * refreshAvailable. A spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareHistoryEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Cancels the track-info loader and drops the pending item, then releases the service
     * reference and the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        AudioService service = audioService;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }


    /**
     * The clicked row plays at once; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }


    /**
     * Unhandled items pass on to ActionBarHelper and then super. The shuffle cases leave handled
     * false, so they are also offered to those handlers. The repeat cases count as handled only
     * with a playlist present.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so refreshList can restore it when
                // the expanded list arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // This case shows the no_current_track toast in every case.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // The scroll position and player state are saved on every pause, ready for refreshList and
        // later restarts.
        savePosition();
        retainingConfig = false;
    }



    /**
     * Runs on every showDialog. For dialog 2 it fills the title, or a no-title text, and shows
     * each of the artist, album, year, stream and description sections only when its value is
     * non-empty. For dialog 3 it starts the loader that fits the pending item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: // show track info
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // ------------------------------------------------------
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
                        if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
                        if (artistLine != null) { artistLine.setVisibility(View.GONE); }
                        if (artistText != null) { artistText.setVisibility(View.GONE); }
                    }
                    // ------------------------------------------------------
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
                        if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) { albumHeading.setVisibility(View.GONE); }
                        if (albumLine != null) { albumLine.setVisibility(View.GONE); }
                        if (albumText != null) { albumText.setVisibility(View.GONE); }
                    }
                    // ------------------------------------------------------
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
                        if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) { yearHeading.setVisibility(View.GONE); }
                        if (yearLine != null) { yearLine.setVisibility(View.GONE); }
                        if (yearText != null) { yearText.setVisibility(View.GONE); }
                    }
                    // ------------------------------------------------------
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.VISIBLE); }
                        if (shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.GONE); }
                        if (shoutcastLine != null) { shoutcastLine.setVisibility(View.GONE); }
                        if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
                    }
                    // ------------------------------------------------------
                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeading != null) { descHeading.setVisibility(View.VISIBLE); }
                        if (descLine != null) { descLine.setVisibility(View.VISIBLE); }
                        if (descText != null) {
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);

                            // Posting the scroll waits until the dialog is laid out, so the saved
                            // offset can be applied.
                            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollToPositionAlt(this, sv));
                            }
                        }
                    } else {
                        if (descHeading != null) { descHeading.setVisibility(View.GONE); }
                        if (descLine != null) { descLine.setVisibility(View.GONE); }
                        if (descText != null) { descText.setVisibility(View.GONE); }
                    }
                }
                break;

            case DIALOG_TRACK_INFO_LOADING:
                final AudioItem item = pendingItem;
                if (item != null) {
                    AudioItemType type = item.getTrackType();
                    // Live streams get a StreamMetadataTask on the uri. Assets get a
                    // MetadataLoader on a descriptor opened from the assets. Other items get a
                    // FileInfoTask on the uri.
                    if (type.isLiveStream()) {
                        pendingItem = item;
                        StreamInfoDisplayCallback callback =
                                new StreamInfoDisplayCallback(this, item);
                        StreamMetadataTask stl = new StreamMetadataTask(callback);
                        loadTask = stl;
                        stl.execute(item.getUri());
                    } else {
                        pendingItem = item;
                        TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                        if (item.isAsset()) {
                            MetadataLoader fetcher = new MetadataLoader(callback);
                            loadTask = fetcher;
                            try {
                                String fileName = item.getUri();
                                String baseFolder = playlist != null ? playlist.getAssetFolder() : null;
                                // A non-empty asset folder is prefixed with a slash: folder "f"
                                // and uri "t.mp3" open "f/t.mp3".
                                if (baseFolder != null && !"".equals(baseFolder)) {
                                    fileName = baseFolder + "/" + fileName;
                               }
                                AssetFileDescriptor afd = getAssets().openFd(fileName);
                                fetcher.execute(afd);
                            } catch (IOException ioe) {
                                // When the asset cannot be opened, the loader and pending item are
                                // dropped and the info runnable is posted with the item alone.
                                ioe.printStackTrace();
                                loadTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    Runnable r = new ShowTrackInfoRunnableAlt(this, item);
                                    mainHandler.post(r);
                                }
                            }

                        } else {
                            FileInfoTask rtl = new FileInfoTask(callback);
                            loadTask = rtl;
                            rtl.execute(item.getUri());
                        }
                    }
                } else {
                    // Without a pending item, an error runnable is posted instead of starting a
                    // loader.
                    if (mainHandler != null) {
                        mainHandler.post(new ToastTrackInfoErrorAlt(this));
                    }
                }
                break;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only an expandable playlist is refreshed: status EXPANDED expands again, and SAVED reloads
     * with a one-day maximum age (86,400,000 ms). Other statuses start nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Radio103532_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingConfig is set here and cleared by onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    /**
     * Saves the list scroll state, the pending track-info item, the dialog fields and the refresh
     * flags. The dialog's scroll offset is captured only while it is showing; otherwise no offset
     * is written and onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // After the spinner was actually shown this flag is false, so a recreated activity shows
        // the spinner again only through the isExpanding check in onCreate.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }


    /**
     * Binds AudioService unless a bind is done or pending, binds AudioCacheService unless it is
     * already bound, and registers each receiver not yet registered. Then it refreshes the
     * now-playing views from the service.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent svcIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this,
                    AudioService.class);
            svcIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache connection is bound the same way; onStop unbinds it while serviceReady is set.
        if (!serviceReady) {
            // The bind result is stored directly, so a service that cannot be bound leaves the
            // flag false and onStop will not unbind it.
            serviceReady = bindService(new Intent(this, AudioCacheService.class), playlistConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Runs before the service connection may exist; with audioService null it does nothing.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers and clears the cached title
     * view and seek bar. It then hides the refresh spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio103532_PlaylistManager.isSavingOrExpanding(this)) {
            // If expanding, we will save after the expansion is complete. Otherwise, save now
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // bindRequested is reset only together with serviceBound, so a bind still pending here
        // keeps onStart from binding again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceReady) {
            unbindService(playlistConnection);
            serviceReady = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are cleared so the next lookups find the views anew; a null title view
        // also lets updateNowPlaying set the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio103532 activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            Radio103532 act = activity;
        }
    }

    /**
     * Applies AudioService broadcasts to this screen, but only while the service holds this
     * activity's playlist. State changes update the title, buttons, seek bar, time and blinking,
     * then redraw the rows. Position changes update the time and seek bar, text changes update the
     * title, and errors replace the title with the message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio103532 activity;

        public AudioServiceReceiver(final Radio103532 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingThisPlaylist()) {
                if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
                    // The STATE extra must name a PlayerState constant, or valueOf throws.
                    PlayerState state = PlayerState.valueOf(intent.getStringExtra(
                            "net.mivorio.dev260045.app472732.extra.STATE"));
                    int playerType = intent.getIntExtra(
                            "net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);

                    switch (state) {
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);

                            if (activity.positionTicker != null && activity.timeView != null) {
                                activity.positionTicker.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;

                        case Stopped:
                            // Only this branch looks the seek bar up; the others use it only if it
                            // is already found.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setTimeText("0:00");
                            activity.updatePlayPauseButtons(false);

                            if (activity.positionTicker != null && activity.timeView != null) {
                                activity.positionTicker.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }

                            // The title is blanked on stop unless it currently shows the no_track
                            // text.
                            if (activity.statusText != null &&
                                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }

                            break;

                        case Playing:
                            activity.updateNowPlaying();
                            activity.updatePlayPauseButtons(true);

                            if (activity.positionTicker != null && activity.timeView != null) {
                                activity.positionTicker.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.positionTicker != null) {
                                activity.positionTicker.startBlinking();
                            }
                            break;

                        default:
                            break;
                    }
                    // The rows are redrawn after every state change so the current row reflects
                    // the new state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        int pos = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        activity.setTimeText(TimeFormatter.formatTime(pos));
                    } else {
                        int pos = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.formatTime(pos));
                    }
                } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. While the player is stopped, a non-empty
                    // text is blanked unless the title currently shows no_track.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null &&
                            activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                } else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra(
                            "net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the two SetRingtoneService result actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio103532 activity;

        public SetRingtoneReceiver(final Radio103532 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Installs the playlists reported by Radio103532_PlaylistManager. A loaded or expanded list
     * gets repeat OFF and the current shuffle mode, is synced into the service, shown and, when
     * loaded, saved back. A missing saved list triggers an expansion, and an expansion error hides
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio103532 activity;

        public PlaylistManagerReceiver(final Radio103532 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the activity's playlist is replaced, so it compares against the
                // old list: true when the service has no playlist or holds the one this screen
                // showed.
                boolean serviceOnCachePlaylist = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null
                                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loaded = Radio103532_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // The sync runs after the field is set, so syncServicePlaylist compares the
                    // service's list with the new one.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.savePlaylist();

                    // A service that had no playlist, or was on the old one, is moved to the new
                    // list even when the sync above returned early.
                    if (serviceOnCachePlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                    activity.updateNowPlaying();

                    if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                        // A paused player gets the blinking time display back, since the list
                        // reload does not go through the state broadcast.
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            if (activity.positionTicker != null) {
                                activity.positionTicker.startBlinking();
                            }
                        }
                    }
                }

            } else if ("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved playlist, so one is built again from the resources through an
                // expansion.
                activity.expandPlaylist();

            } else if ("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean serviceOnCachePlaylist = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null
                                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist expanded = Radio103532_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());

                    if (serviceOnCachePlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
                // The spinner is hidden even when no expanded playlist was published.
                activity.hideRefreshProgress();
            } else if ("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("net.mivorio.dev260045.app472732.Radio103532.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws;
                    // only ERROR_EXPANDING changes the screen.
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
