/*
 * Shows a radio playlist built from resource arrays in a list screen and drives playback through a
 * bound audio service and a bound cache service. onCreate builds the playlist directly or, when it
 * is expandable, asks the playlist manager service to load or expand it. onStart binds both
 * services and registers three receivers, and onStop saves, unbinds and unregisters them; in
 * between, the receivers call back into package-visible members to update the title, time label,
 * seek bar, buttons and list. Buttons, row clicks and both menus become intents sent with
 * startService to the audio, cache, ringtone and playlist manager services. Playlist and repeat
 * modes are stored in a shared preferences file and applied to both the activity's playlist and
 * the service's.
 */
package net.mivorio.dev260045.app472732;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio103548 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Managed-dialog ids for onCreateDialog and onPrepareDialog: the id 0 entry builds
     * DialogFactory's about dialog, TRACK_INFO_PROGRESS_DIALOG_ID triggers the info fetch, and
     * TRACK_INFO_DIALOG_ID fills its view from the trackInfo fields.
     */
    private static final int DOWNLOAD_PROGRESS_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    /**
     * Context-menu group ids; onContextItemSelected dispatches on the group and reads the row
     * position from the item id. onCreateContextMenu only adds the info, ringtone, notification,
     * alarm and share groups.
     */
    private static final int MENU_RINGTONE_GROUP_ID = 1;
    private static final int MENU_NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int MENU_ALARM_SOUND_GROUP_ID = 3;
    private static final int MENU_SHARE_GROUP_ID = 4;
    private static final int MENU_INFO_GROUP_ID = 6;
    private static final int MENU_DOWNLOAD_GROUP_ID = 11;
    private static final int MENU_BACKGROUND_DOWNLOAD_GROUP_ID = 12;
    private static final int MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int MENU_PLAY_NOW_GROUP_ID = 14;
    private static final int MENU_PLAY_GROUP_ID = 15;
    private static final int MENU_PAUSE_GROUP_ID = 16;
    private static final int MENU_STOP_GROUP_ID = 17;
    private static final int MENU_RESET_GROUP_ID = 18;
    private static final int MENU_DELETE_GROUP_ID = 19;

    private static boolean sEnabled = true;
    /**
     * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
     */
    private static HomeAsUpPolicy sStyler = new HomeAsUpPolicy();

    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper once, and onStart reapplies the
     * result.
     */
    int themeResId = -1;
    /**
     * Replaced in onStart by the stored default play mode, so STREAM only holds before the first
     * start.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * Null until the service connection supplies it, and again after onDestroy; onStop unbinds but
     * keeps the reference.
     */
    AudioService audioService;
    /**
     * Null until cacheConnection supplies it; while null, isCached returns false and downloads and
     * deletes go through startService intents instead.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Indicates whether service is bound
     */
    boolean isBound = false;
    /**
     * Indicates whether service is being bound
     */
    private boolean bindPending = false;

    /**
     * These flags gate both adding the context-menu entries and acting on them when chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean timeHidden = false;

    /**
     * The last title given to setTrackTitle, kept even when the view is missing; receivers compare
     * it to the no-track text, and it survives recreation as "StatusText".
     */
    String statusText;
    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * Null whenever unregistered; onStart creates and registers a receiver only if its field is
     * null and onStop clears it, so a second start never registers twice.
     */
    private Radio103548$AudioServiceReceiver audioReceiver;
    private Radio103548$SetRingtoneReceiver ringtoneReceiver;
    private Radio103548$PlaylistManagerReceiver playlistReceiver;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it survives recreation as
     * "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
     * can start it later.
     */
    private boolean progressWhenReady;
    /**
     * Null until the options menu is built with a refresh item; both spinner helpers check it.
     */
    private MenuItem refreshItem;

    /**
     * Drives the time label blink used while paused; startTimeBlink and stopTimeBlink control it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));

    /**
     * Looked up lazily by the helpers that use them; onStop clears seekBar and trackTitleView so
     * the next start finds the views again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /*
     * Playlist-related items
     */
    Playlist playlist;
    /**
     * True when the playlist is built by the playlist manager; gates the reload in onRestart and
     * the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to adapter positions to give playlist indices; it is private and never assigned, so it
     * stays 0 and rows map one to one.
     */
    private int listOffset;

    /*
     * TrackInfo-related items
     */
    private View trackInfoView;
    /**
     * True while the track-info dialog shows; it and the fields below are written in
     * onSaveInstanceState and read back in onCreate.
     */
    boolean showingTrackInfo;
    PlaylistLoadTask pendingInfoLoader;
    /**
     * The row whose info is being fetched, saved as "GettingTrackInfo"; a non-null value on
     * recreation counts as restoring track info.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, read from its scroll view only while the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * The running info loader; onDestroy cancels it and resetTrackInfo drops it.
     */
    TrackInfoTask infoLoadTask;
    /**
     * The single cache sync task; startCacheSync cancels any previous one before starting, and
     * onStop cancels it.
     */
    private CacheSyncTask loadTask;
    /**
     * One Toast reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;
    /**
     * When set, the next refreshList that finds a service starts track 0 once; onCreate clears it.
     */
    boolean pendingSync;
    /**
     * Set by onRetainNonConfigurationInstance during a configuration change and cleared in
     * onPause.
     */
    private boolean configChanging;

    /**
     * Sets the mode on the activity's playlist and on the service's, which can be separate
     * instances, then stores its name under PLAYLIST_MODE, where getPlaylistMode looks first. A
     * toast follows only for non-empty text, so the options menu passes null to switch silently
     * while the shuffle button passes a message.
     */
    private void applyPlaylistMode(PlaylistMode playlistMode, String showText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = (audioService != null) ? audioService
                .getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        // Mode 0 is MODE_PRIVATE; the same file is read back by getPlaylistMode and by the repeat
        // toggle in onClick.
        SharedPreferences preferences = getSharedPreferences(
                "net.mivorio.dev260045.app472732.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        if ((showText != null) && (showText.length() > 0)) {
            showToast(showText);
        }
    }

    /**
     * Unlike the playlist mode, the service gets the repeat mode through its own setter rather
     * than through its playlist. The name stored under REPEAT_MODE is where the repeat toggle in
     * onClick starts from.
     */
    private void applyRepeatMode(RepeatMode repeatMode, String showText) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences(
                "net.mivorio.dev260045.app472732.AudioActivity", 0);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((showText != null) && (showText.length() > 0)) {
            showToast(showText);
        }
    }

    /**
     * true means playback is running: the play button is hidden and pause shown. The flag is
     * forced false when the service plays another playlist, so a true from updateNowPlaying while
     * a different list plays still leaves play visible.
     */
    void updatePlayPauseButtons(boolean showPlay) {

        showPlay = showPlay && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is shown for null or empty text; the Toast is made once with empty text and then
     * reused.
     */
    private void showToast(String message) {

        if ((message != null) && (message.length() > 0)) {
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
     * Posted on the time label one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Creates the PlaylistAdapter on first use and otherwise swaps its playlist, then restores the
     * scroll position saved by saveListPosition. These preferences are the activity's own from
     * getPreferences, not the shared mode file.
     */
    void refreshList(ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio103548));
            } else {
                // Adapter is already set, so just refresh it
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Scrolls getListView() rather than the passed view, which is only checked for
                // null.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The pending start plays track 0 when the service is idle, or when it is active on a
            // different playlist; active on this same playlist leaves it alone. The flag is
            // cleared either way, so it runs at most once.
            if (pendingSync && (playlist != null) && (audioService != null)) {
                boolean playNow = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isActive() && !playNow)) {
                    playTrackAt(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Makes the row current, hands the playlist to the service and sends a play intent carrying
     * the index, with autoresume turned off for this explicit choice.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is fetched through the list adapter at the same position, so nothing is sent
        // when the adapter has no item there or the service is not connected.
        if (((AudioItem) getListAdapter().getItem(position) != null)
                && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            serviceIntent.putExtra(
                    "net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
            startService(serviceIntent);

            // Clearing the cached view makes updateNowPlaying write the title, since it only calls
            // setTrackTitle when this reference is null.
            trackTitleView = null;

            // If not bound yet, the same intent is used to bind and bindPending stops onStart from
            // binding a second time; otherwise the screen refreshes at once.
            if (!isBound) {
                bindPending = true;

                bindService(serviceIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Also looks up the seek bar when it is not cached yet, then shows 0:00.
     */
    void resetSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        showCurrentTime("0:00");
    }

    /**
     * False when the service is not connected or the activity has no playlist; otherwise asks
     * whether the activity's playlist is the same playlist as the one the service holds.
     */
    final boolean isServicePlayingPlaylist() {

        return (audioService != null)
                && ((playlist != null) && playlist.isSamePlaylist(audioService
                .getPlaylist()));
    }

    /**
     * Does nothing unless the service plays this playlist. A position of -1 shows 0:00, and
     * positionUpdater is posted one second ahead only while playing and only once the time label
     * exists.
     */
    final void updateNowPlaying() {

        if ((audioService != null) && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {

                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();

                if (position != -1) {
                    showCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    showCurrentTime("0:00");
                }

                /*
                 * While playing, keep updating the current time.
                 */
                boolean isPlaying = audioService.isPlaying();

                if (isPlaying && (currentTimeView != null)) {
                    currentTimeView.postDelayed(positionUpdater, 1 * 1000);
                }
            } else {
                showCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands newPlaylist to the service, carrying over the playing position when the service holds
     * a different instance of the same playlist family. A different family makes the method return
     * without handing anything over, and with no service playlist at all the list is handed over
     * without mapping or state.
     */
    void applyPlaylist(Playlist newPlaylist) {

        if ((audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {

                // The instance test uses the activity's playlist field, so when the service
                // already holds that object the index mapping below is skipped.
                if (!oldPlaylist.isSameInstance(playlist)) {
                    boolean isSamePlaylistFamily = (oldPlaylist
                            .isSamePlaylist(newPlaylist));

                    if (!isSamePlaylistFamily) {
                        return;
                    }

                    int position = oldPlaylist.getCurrentIndex();

                    // The old index is kept when it points at the item the service is playing.
                    // Otherwise the playing item is looked up in the new list, first as the same
                    // instance and then by URI; for example, old index 2 holding item A while B
                    // plays, with B's URI at 4 in the new list, gives 4.
                    if ((position == -1) || !AudioItem.isSameItem(
                            oldPlaylist.getItem(position),
                            audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();

                        if (currentTrack != null) {
                            /*
                             * Use either index by instance or match by uri.
                             */
                            position = newPlaylist
                                    .indexOfItem(currentTrack);

                            if (position == -1) {
                                position = newPlaylist
                                        .indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }

                    // Only a valid index is applied, so -1 leaves the new list's own current
                    // index.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }

                // The service's player state is copied so the rows can show it.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for it.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getPath(uri)).exists();
    }

    /** The play mode read from the settings in onStart, which the connections hand to the services. */
    PlaybackMode getPlaybackMode() {
        return sourceType;
    }

    /** The track-info request is over (shown or cancelled): its item and loader are dropped. */
    void resetTrackInfo() {
        trackInfoItem = null;
        infoLoadTask = null;
    }

    /** Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
    void startCacheSync() {
        // The task gets its activity reference before execute so it works against this screen.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheSyncTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * The intent carries only the file name; the playlist goes through the manager's static
     * current-playlist slot, which must be set before the service starts.
     */
    final void savePlaylist() {

        Intent intent = new Intent(
                "net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.SAVE");

        intent.setClass(this, Radio103548_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                "Radio103548_playlist.json");
        Radio103548_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Sends the file name and maxAgeMillisecs with the LOAD action; onCreate passes one day or 0
     * and onRestart one day, and the playlist receiver handles the LOADED and NOT_LOADED
     * broadcasts.
     */
    private void loadPlaylist(long maxAgeMillisecs) {

        Intent intent = new Intent(
                "net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.LOAD");
        intent.setClass(this, Radio103548_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                "Radio103548_playlist.json");
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Builds a playlist without track resources, parks it in the manager's static slot and sends
     * the four resource array ids, the file name and SAVE_AFTER_EXPANDING with the EXPAND action.
     * If the builder returns null, a toast is shown and the current list is redrawn instead.
     */
    final void expandPlaylist() {

        Intent expandPlaylistIntent = new Intent(
                "net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio103548_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist expandedPlaylist = builder
                .setPath("Radio103548/radio_playlist_472732_260045_103548")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName())
                .build();

        if (expandedPlaylist != null) {
            Radio103548_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandPlaylistIntent.putExtra(
                    "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103548_track_files);
            expandPlaylistIntent.putExtra(
                    "net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103548_track_titles);
            expandPlaylistIntent
                    .putExtra(
                            "net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio103548_track_descriptions);
            expandPlaylistIntent.putExtra(
                    "net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103548_track_types);
            expandPlaylistIntent.putExtra(
                    "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                    "Radio103548_playlist.json");
            expandPlaylistIntent.putExtra(
                    "net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);

            // The spinner is stopped by the playlist receiver after PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            refreshList(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so saved state and the receivers see
     * the latest title.
     */
    void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets up the controls and action bar, restores saved fields, then either builds the playlist
     * directly, asks the manager to load it, or leaves it alone while the manager is busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        /*
         * Customize the audio control bar.
         */
        boolean hideControls = true;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which lets the inflated layout keep its own root id.
            stub.setInflatedId(-1);
            View infalatedView = stub.inflate();

            /*
             * If the controls were inflated successfully, customize them and
             * allow them to stay.
             */
            if (infalatedView != null) {
                // This local shadows the field, which stays null so setTrackTitle looks the view
                // up later.
                TextView trackTitleView = (TextView) infalatedView
                        .findViewById(R.id.track_title);

                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor(
                                "#bebebe"));
                    } catch (IllegalArgumentException exp) {
                        // Bad value
                    }
                }
                // Only a successfully inflated stub stays visible; otherwise the stub is hidden.
                hideControls = false;
            }

            if (hideControls) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeResId == -1) {
            themeResId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    sStyler.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeResId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;

        /*
         * Load playlist and play settings.
         */
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            // A non-null item means an info fetch was under way; that or a showing dialog counts
            // as restoring track info.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");
            // Reapplying the saved title puts it into the new view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        pendingSync = false;

        /*
         * If the playlist manager is currently loading or expanding, then
         * don't create or modify the playlist.
         */
        if (!Radio103548_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio103548_track_types,
                    R.array.Radio103548_track_files);

            if (playlistExpandable) {
                // An expandable playlist gets the refresh action so the user can expand it again.
                needRefreshAction = true;

                /*
                 * Try to load the existing playlist. If it has expired, expand
                 * a new playlist and save it. The saved file's expiration date
                 * is the amount of time desired for the cache.
                 */
                long cacheExpirationMillisecs = (!showingTrackInfo && !restoringTrackInfo)
                        ? (1 * 24 * 60 * 60 * 1000) : 0;
                // The age limit is 1*24*60*60*1000 = 86,400,000 ms, one day, unless track info is
                // shown or being restored, in which case 0 is passed.
                loadPlaylist(cacheExpirationMillisecs);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown at once.
                PlaylistBuilder builder = new PlaylistBuilder(this);

                playlist = builder
                        .setPath("Radio103548/radio_playlist_472732_260045_103548")
                        .setTrackResources(this, R.array.Radio103548_track_files,
                                R.array.Radio103548_track_titles,
                                R.array.Radio103548_track_descriptions,
                                R.array.Radio103548_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, expandability is recomputed only without saved state,
            // where the saved value would stand, and the spinner resumes if an expansion is under
            // way.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio103548_track_types,
                        R.array.Radio103548_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio103548_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        /*
         * If the user presses the volume setting keys, it should change the
         * volume that audio is played at.
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        AudioServiceHelper.initialize(this);

        /*
         * Save initial rotation.
         */
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();

        // The rotation is recorded only when a display is available.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        /*
         * Add the context menu items.
         */
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Row position plus listOffset gives the playlist index; each menu item id keeps the raw
        // row position, and onContextItemSelected adds listOffset again.
        final int targetPosition = adapterMenuInfo.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(targetPosition)) {
            AudioItem audioItem = playlist.getItem(targetPosition);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(MENU_INFO_GROUP_ID, adapterMenuInfo.position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone service.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(MENU_RINGTONE_GROUP_ID, adapterMenuInfo.position,
                        Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        MENU_NOTIFICATION_SOUND_GROUP_ID,
                        adapterMenuInfo.position,
                        Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_ALARM_SOUND_GROUP_ID,
                        adapterMenuInfo.position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE_GROUP_ID, adapterMenuInfo.position,
                        Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Known groups always report handled, even when a flag or null check skips the action; unknown
     * groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean handled;
        final int itemResId = item.getItemId();

        if (itemResId != -1) {
            final int targetPosition = listOffset + itemResId;

            switch (item.getGroupId()) {
                case MENU_RINGTONE_GROUP_ID: {
                    if (ringtoneEnabled) {
                        setAsRingtone(targetPosition,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case MENU_NOTIFICATION_SOUND_GROUP_ID: {
                    if (notificationEnabled) {
                        setAsRingtone(targetPosition,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case MENU_ALARM_SOUND_GROUP_ID: {
                    if (alarmEnabled) {
                        setAsRingtone(targetPosition,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case MENU_SHARE_GROUP_ID: {
                    if (shareEnabled) {
                        Intent shareIntent;

                        if (playlist != null) {
                            AudioItem audioItem = playlist
                                    .getItem(targetPosition);

                            if (audioItem != null) {
                                // buildNowPlayingText already wraps the text in listening_to; an
                                // empty result is replaced with the app title.
                                String nowPlayingText = buildNowPlayingText(audioItem);

                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(
                                            R.string.listening_to,
                                            ActionBarHelper
                                                    .getAppTitle(this,
                                                            themeResId));
                                }

                                shareIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent
                                        .putExtra(
                                                android.content.Intent.EXTRA_TEXT,
                                                nowPlayingText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case MENU_INFO_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(targetPosition);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            // onPrepareDialog for the progress id starts the fetch for
                            // trackInfoItem.
                            showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                        }
                    }
                    break;
                }
                case MENU_DOWNLOAD_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(targetPosition);

                        // Live streams and non-cacheable items are never downloaded. With the
                        // cache service bound the call is direct, its last argument true here and
                        // false in the background case; otherwise a DOWNLOAD intent carries the
                        // URI with AUTOPLAY set the same way.
                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case MENU_BACKGROUND_DOWNLOAD_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(targetPosition);

                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case MENU_CANCEL_DOWNLOAD_GROUP_ID: {
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist
                                .getItem(targetPosition);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Play now and play share playTrackAt.
                case MENU_PLAY_NOW_GROUP_ID: {
                    playTrackAt(targetPosition);
                    break;
                }
                case MENU_PLAY_GROUP_ID: {
                    playTrackAt(targetPosition);
                    break;
                }
                case MENU_PAUSE_GROUP_ID: {
                    // Pause is sent only if the service plays this playlist and the row is its
                    // current track.
                    if ((audioService != null) && (playlist != null)) {
                        boolean resumePlayback = playlist
                                .isSamePlaylist(audioService.getPlaylist());
                        boolean needRefresh = resumePlayback
                                && playlist.isCurrentIndex(targetPosition);

                        if (needRefresh) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                }
                case MENU_STOP_GROUP_ID: {
                    // Stop follows the same rule as pause.
                    if ((audioService != null) && (playlist != null)) {
                        boolean resumePlayback = playlist
                                .isSamePlaylist(audioService.getPlaylist());
                        boolean needRefresh = resumePlayback
                                && playlist.isCurrentIndex(targetPosition);

                        if (needRefresh) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                }
                case MENU_RESET_GROUP_ID: {
                    if ((audioService != null) && (playlist != null)) {
                        // The row is redrawn after stopping its track or clearing its cached
                        // progress to 0.
                        boolean needRefresh = cacheService != null;

                        boolean resumePlayback = playlist
                                .isSamePlaylist(audioService.getPlaylist());
                        boolean needStopPlayback = resumePlayback
                                && playlist.isCurrentIndex(targetPosition);

                        // Releasing the track applies only when the row is the one the service is
                        // playing from this playlist.
                        if (needStopPlayback) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.releaseCurrentTrack();
                            needRefresh = true;
                        }

                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(targetPosition), 0);
                            needRefresh = true;
                        }

                        if (needRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case MENU_DELETE_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(targetPosition);
                        if (audioItem != null) {
                            // Deleting goes straight to a bound cache service, or else through a
                            // DELETE intent with the URI.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds "title (artist, album, year)" from the non-empty parts, appends the URI when the item
     * asks for it, and wraps the result in the listening_to string. For title "Song", artist "A",
     * no album and year "1999" the inner text is "Song (A, 1999)". An empty title falls back to
     * the URI, and a null item to an empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {

        final String NOTHING_PLAYING_TEXT = "";
        String nowPlayingText = (audioItem != null) ? audioItem.getTitle()
                : NOTHING_PLAYING_TEXT;

        if ((nowPlayingText != null) && (nowPlayingText.length() > 0)) {
            // audioItem cannot be null here, since the non-empty title came from it.
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();

            boolean showArtist = ((artist != null) && (artist.length() > 0));
            boolean showAlbum = ((album != null) && (album.length() > 0));
            boolean showYear = ((year != null) && (year.length() > 0));

            if (showArtist || showAlbum || showYear) {
                nowPlayingText += " (";
                if (showArtist) {
                    nowPlayingText += artist;

                    if (showAlbum) {
                        nowPlayingText += ", ";
                        nowPlayingText += album;
                    }
                    if (showYear) {
                        nowPlayingText += ", ";
                        nowPlayingText += year;
                    }
                } else if (showAlbum) {
                    nowPlayingText += album;

                    if (showYear) {
                        nowPlayingText += ", ";
                        nowPlayingText += year;
                    }
                } else if (showYear) {
                    nowPlayingText += year;
                }
                nowPlayingText += ")";
            }

            if (audioItem.shouldShowUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += audioItem.getUri();
            }
        } else {
            nowPlayingText = (audioItem != null) ? audioItem.getUri()
                    : NOTHING_PLAYING_TEXT;

            if (nowPlayingText == null) {
                nowPlayingText = "";
            }
        }

        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    /**
     * A missing TelephonyManager counts as having phone service; otherwise any phone type except
     * PHONE_TYPE_NONE does, so a device without telephony returns false.
     */
    private boolean hasPhoneService() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null)
                || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks in order: external storage mounted, a playlist, an item at a valid index, not a live
     * stream, and phone service for the ringtone type, each failure with its own toast. Success
     * sends the item, the playlist's asset folder and the type to SetRingtoneService, whose result
     * broadcasts reach SetRingtoneReceiver.
     */
    private void setAsRingtone(int targetPosition, int ringtoneType) {

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            AudioItem audioItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(targetPosition)) {
                    audioItem = playlist.getItem(targetPosition);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService()
                            && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent audioServiceIntent = new Intent(this,
                                SetRingtoneService.class);

                        audioServiceIntent.putExtra(
                                "net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", audioItem);
                        audioServiceIntent.putExtra(
                                "net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                        audioServiceIntent.putExtra(
                                "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(audioServiceIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /*
     * Called by setAsRingtone.
     */
    private String getTypeName(int ringtoneType) {

        // Only the three RingtoneManager types have names and any other throws; the callers here
        // pass only those three.
        String name = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return name;
    }

    /**
     * The framework calls this once per id and keeps the dialog, so per-show content is set in
     * onPrepareDialog. The info dialog's view is kept in trackInfoView for that, and both its OK
     * button and cancel go through dismiss listeners.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
            case DOWNLOAD_PROGRESS_DIALOG_ID:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelLoadingListener.
                progressDialog.setOnCancelListener(new CancelLoadingListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the screen menu and then the default menu. The share item stays only when
     * shareMenuEnabled and then gets a share intent for the current track. The refresh item stays
     * only when needRefreshAction, and a spinner requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(
            com.actionbarsherlock.view.Menu menu) {

        boolean result = true;

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem sharePlaylistItem = menu
                    .findItem(R.id.share);
            if (sharePlaylistItem != null) {
                ShareActionProvider provider = (ShareActionProvider) sharePlaylistItem
                        .getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu
                    .findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();
        AudioService service = audioService;

        // Cancels any running info loader and drops the track-info item and the service reference.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row positions are mapped with listOffset; negative results are ignored.
        final int targetPosition = position + listOffset;

        if (targetPosition >= 0) {
            playTrackAt(targetPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {

        // Shuffle cases leave handled false, so ActionBarHelper and the superclass still see them;
        // repeat cases count as handled only when a playlist exists.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding so the refreshed list can scroll
                // back to it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                /*
                 * This menu item isn't used if the "share" icon appears as a
                 * separate button on the screen.
                 */
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;

            case R.id.shuffle_mode_on: {
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default:
                break;
        }

        // Short-circuit: the helper and the superclass are asked only when no case above handled
        // the item.
        handled = handled
                || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
        return handled;
    }

    /*
     * Called when we navigate to a new activity.
     */
    @Override
    protected void onPause() {
        // Saves the list position on every pause and resets configChanging so the next
        // onRetainNonConfigurationInstance can mark a configuration change.
        ActivityTracker.onActivityPaused(this);

        super.onPause();

        saveListPosition();

        /*
         * Reset so that we can tell whether or not activity will be
         * rotating/changing configuration.
         */
        configChanging = false;
    }

    /**
     * Stores the first visible row and its top pixel offset for refreshList's setSelectionFromTop;
     * row 7 scrolled 30 px out of view saves listIndex 7 and listTop -30. The player state and
     * current index are saved too when a playlist exists.
     */
    private void saveListPosition() {
        int currentPosition = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = ((topView == null) ? 0 : topView.getTop());

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", currentPosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Fills the info dialog each time it is shown and, for the progress dialog, starts the info
     * loader.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID) {
            // Each optional field hides its heading, divider line and text together when empty and
            // shows all three otherwise; an empty title shows the no-title text instead.
            if (showingTrackInfo && (trackInfoView != null)) {
                /*
                 * Track title.
                 */
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null)
                            && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText
                                .setText(getString(R.string.track_has_no_title));
                    }
                }

                /*
                 * Artist.
                 */
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);

                if ((trackInfoArtist == null)
                        || (trackInfoArtist.length() == 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }

                /*
                 * Album.
                 */
                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum == null)
                        || (trackInfoAlbum.length() == 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }

                /*
                 * Year.
                 */
                View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }

                /*
                 * SHOUTcast.
                 */
                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null)
                        || (trackInfoShoutcast.length() == 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }

                /*
                 * Description.
                 */
                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription == null)
                        || (trackInfoDescription.length() == 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        /*
                         * Give the TextView a chance to update before setting
                         * the scroll position.
                         */
                        if (scroller != null) {
                            // Posted so the description text lays out before the saved scroll
                            // offset is applied.
                            scroller.post(new ScrollToPositionRunnable(this, scroller));
                        }
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
            // Picks a loader by track: live streams get StreamMetadataTask with the URI, assets
            // MetadataLoader with an asset file descriptor, and other files FileInfoTask with the
            // URI. Each is stored in infoLoadTask so it can be cancelled.
            AudioItem audioItem = trackInfoItem;

            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    RadioMetadataResultHandler resultHandler = new RadioMetadataResultHandler(this, audioItem);
                    StreamMetadataTask metadataLoader = new StreamMetadataTask(resultHandler);
                    infoLoadTask = metadataLoader;
                    metadataLoader.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(
                            this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoader assetLoader = new MetadataLoader(callback);
                        infoLoadTask = assetLoader;
                        try {
                            String fileName = audioItem.getUri();
                            String root = (playlist != null) ? playlist
                                    .getAssetFolder() : null;

                            // With a non-empty asset folder the path is prefixed, so folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3".
                            if ((root != null) && !"".equals(root)) {
                                fileName = root + "/" + fileName;
                            }

                            assetLoader.execute(getAssets().openFd(fileName));
                        } catch (IOException exp) {
                            exp.printStackTrace();
                            infoLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        FileInfoTask streamLoader = new FileInfoTask(callback);
                        infoLoadTask = streamLoader;
                        streamLoader.execute(audioItem.getUri());
                    }
                }
            } else {
                // No item means nothing to fetch, so the error runnable is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(
            com.actionbarsherlock.view.Menu menu) {

        boolean result = true;

        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // An expandable playlist is refreshed from the manager's stored status: EXPANDED expands
        // again, SAVED reloads with the one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Radio103548_PlaylistManager
                    .getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                /*
                 * Keep the same expiration time as used by onCreate.
                 */
                long cacheExpirationMillisecs = 1 * 24 * 60 * 60 * 1000;
                loadPlaylist(cacheExpirationMillisecs);
            }
        }
    }

    private static final String LIST_STATE_KEY = "listState";

    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it to the list view.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes do not scroll back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks a configuration change; onPause clears it again.
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreate reads back. The scroll offset is written
        // only while the info dialog shows; otherwise onCreate falls back to 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeResId);
        // The play mode is read again on every start, so a changed setting applies when the screen
        // returns.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound only when neither bound nor pending, while the cache service
        // is bound on every start, matching the unconditional unbind in onStop.
        if (!isBound && !bindPending) {
            bindPending = true;
            Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioReceiver == null) {
            IntentFilter myFilter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
            myFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            myFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            myFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            myFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            myFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103548$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, myFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter myFilter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            myFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            myFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103548$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, myFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter myFilter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_LOADED");
            myFilter.addAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            myFilter.addAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_SAVED");
            myFilter.addAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            myFilter.addAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.ERROR");
            myFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103548$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, myFilter);
            }
        }
        // Does nothing while audioService is null or the service plays another playlist.
        updateNowPlaying();
    }

    /*
     * Unregister receiver to save resources.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable
                && !Radio103548_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (isBound) {
            unbindService(audioConnection);
            isBound = false;
            bindPending = false;
        }
        unbindService(cacheConnection);

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the lazy lookups find them again after the next start, and
        // any refresh spinner is stopped.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
    }

    /**
     * Also clears progressWhenReady so a rebuilt menu does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Without the menu item yet, the request is remembered and onCreateOptionsMenu starts the
     * spinner.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Builds share text from, in order, the service's current track (skipping the no-track text
     * and appending the URI when the item asks), the playlist's current item, or the app title; a
     * service title "News" gives the listening_to text for "News".
     */
    private Intent createShareIntent() {

        String nowPlayingText = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String titleText = audioService.getNowPlayingText();
            if ((titleText != null) && (titleText.length() > 0)
                    && !titleText.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, titleText);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.shouldShowUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += currentItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0) {
            /*
             * Use the app title instead.
             */
            nowPlayingText = getString(
                    R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeResId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = audioService;

    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Looks up the time label on first use and keeps it.
     */
    void showCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * The blinking stops only when the time label exists, and the label is made visible with it.
     */
    void stopTimeBlink() {

        if ((progressTimer != null) && (currentTimeView != null)) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike stopTimeBlink, this starts the blink even before the time label has been found.
     */
    void startTimeBlink() {

        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();

            // Play hands the playlist to the service and starts at its current index, or 0 without
            // a playlist, with the same PLAYER_TYPE extra onStart binds with.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    int trackPosition = 0;

                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    if (playlist != null) {
                        trackPosition = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra(
                            "net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackPosition);
                    serviceIntent.putExtra(
                            "net.mivorio.dev260045.app472732.extra.PLAYER_TYPE",
                            3);
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.prev) {
                // With the service on this playlist, prev and next go to it as rewind and skip;
                // otherwise only the local cursor moves and the rows redraw, and without a
                // playlist a toast is shown.
                if (isServicePlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getRewindAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getSkipAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by applyRepeatMode.
                String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0).getString("REPEAT_MODE", null);
                RepeatMode repeatMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with its toast; no
                // saved value counts as OFF.
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Returns the playlist mode to use, falling back to the playlist's or the
     * service's mode if none is set.
     */
    final PlaylistMode getPlaylistMode() {

        // The mode saved by applyPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

        // Fallback order: the activity's playlist, then the service's, then SEQUENTIAL when
        // neither exists.
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
}
