/*
 * Runs the radio playlist screen: a list of tracks with play, pause and stop controls, a context
 * menu per row, and an options menu for refresh, share, shuffle and repeat. The playlist either
 * comes from Radio103577_PlaylistManager, which loads it from a saved JSON file or expands it from
 * resource arrays and reports back by broadcast, or is built here straight from those arrays when
 * it is not expandable. onStart binds AudioService and AudioCacheService and registers three
 * receivers that push service state into this screen; onStop undoes all of it, and the receivers
 * are built again on the next start. User actions become intents to the services, while shuffle
 * and repeat choices live in a shared preference file and the list's scroll position in the
 * activity's own preferences.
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
import android.widget.ListAdapter;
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
 * onCreate registers the screen as the click listener of the play, pause and stop buttons.
 */
public class Radio103577 extends SherlockListActivity implements View.OnClickListener {

    // context menu groups
    private static final int GROUP_SET_RINGTONE = 1;
    private static final int GROUP_SET_NOTIFICATION = 2;
    private static final int GROUP_SET_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD = 11;
    private static final int GROUP_DOWNLOAD_NO_AUTOPLAY = 12;
    private static final int GROUP_CANCEL = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_PLAY_SELECTED = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET = 18;
    private static final int GROUP_DELETE = 19;

    // dialog ids
    private static final int DIALOG_FACTORY = 0;
    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog, and onPrepareDialog refills
     * the track info dialog and starts the lookup behind the progress dialog each time one is
     * shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    /**
     * -1 until onCreate asks ActionBarHelper for the theme; the value then themes the action bar
     * and picks the app title used in share texts.
     */
    int themeId = -1;

    private static boolean sEnabled = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * up for the "list" screen.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Overwritten in onStart from PodcastPreferences, so the STREAM default holds only until the
     * first start.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * The list this screen shows; replaced whenever the playlist manager reports a loaded or
     * expanded list, and compared with the service's list to decide whether broadcasts and
     * controls apply here.
     */
    Playlist playlist;

    // player controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView frostingView;

    private View trackInfoView;

    SeekBar seekBar;
    TextView timeCurrentView;
    private Toast toast = null;

    /**
     * Null until bound and after onDestroy; each use checks it first.
     */
    AudioService audioService;
    boolean servicesStarted;
    AudioCacheService cacheService;
    private CacheRefreshTask2 backgroundTask;
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    private Radio103577$AudioServiceReceiver audioReceiver;

    private Radio103577$SetRingtoneReceiver ringtoneReceiver;
    /**
     * serviceBound means the audio connection is live; serviceBinding marks a bind already
     * requested, so onStart and playTrack do not bind twice.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * The ringtone, notification and alarm entries of the row context menu appear only when their
     * flag is set, and onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    /**
     * shareEnabled controls the Share row entry; shareActionEnabled decides whether the options
     * menu keeps the share action provider or removes the share item.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    /**
     * True when the resource arrays describe a playlist the manager has to expand; only then is
     * the saved copy loaded, the refresh item offered and the list saved on stop.
     */
    private boolean playlistExpandable;
    /**
     * Added to each adapter position to get a playlist index, in list clicks and in both context
     * menu callbacks.
     */
    private int listOffset;
    PlaylistLoadTask playlistTask;
    private Radio103577$PlaylistManagerReceiver playlistReceiver;
    /**
     * Held from onRestoreInstanceState until onResume applies it to the list view, then cleared.
     */
    private Parcelable listState;
    /**
     * When set, the next refreshList that finds a service restarts playback at track 0 if the
     * service is playing or preparing another list; onCreate clears it, and refreshList clears it
     * after use.
     */
    boolean pendingPlaybackSync;

    /**
     * True while the track info dialog is meant to be open; kept across rotation, and a restored
     * true makes onCreate load the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Set when the activity is recreated for a configuration change and cleared again in onPause.
     */
    private boolean retainingConfig;
    boolean timeHidden = false;
    /**
     * Vertical scroll of the track info text, saved on rotation and reapplied by a runnable posted
     * in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Last text given to setTrackTitle; saved across rotation and compared with the no-track
     * string by the receivers to decide whether to blank the title.
     */
    String statusText;

    /**
     * Tied to the thread that creates the activity; used to post dialog fallbacks that run after
     * onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    /**
     * The running metadata lookup; cancelled in onDestroy and cleared when an asset cannot be
     * opened.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Track whose info was asked for; set by the context menu before showDialog, read in
     * onPrepareDialog and put in the saved instance state.
     */
    AudioItem pendingTrack;

    /**
     * Details shown by onPrepareDialog and kept across rotation; an empty or null value hides that
     * field's heading, divider and text in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Records a spinner request made while no refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean refreshSpinning;
    private boolean refreshAvailable;   // Keep track of if the menu item is supposed to be enabled.
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when refresh is not
     * offered.
     */
    private MenuItem refreshItem;

    /**
     * The timer blinks the time label through BlinkRunnable3 while playback is paused;
     * progressUpdater is posted one second ahead whenever updateNowPlaying sees the service
     * playing.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Builds the share line for an item. With a title it appends whichever of artist, album and
     * year are non-empty in brackets, so title Song, artist Band, no album and year 1999 give
     * "Song (Band, 1999)"; a URI the item asks to show follows after a space. The result is passed
     * through the listening_to format string.
     */
    private String describeItem(AudioItem ai) {
        String s = "";
        if (ai != null) {
            s = ai.getTitle();
            if (s != null && s.length() > 0) {
                String artist = ai.getArtist();
                String album = ai.getAlbum();
                String year = ai.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    s = s + " (";
                    if (hasArtist) {
                        s = s + artist;
                        if (hasAlbum) {
                            s = s + ", " + album;
                        }
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                    } else if (hasAlbum) {
                        s = s + album;
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                    } else if (hasYear) {
                        s = s + year;
                    }
                    s = s + ")";
                }
                if (ai.shouldShowUri()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + ai.getUri();
                }
            } else {
                // Without a title the URI stands in, and a null or empty URI becomes "" so the
                // format never gets null.
                s = ai.getUri();
                if (s == null || s.length() <= 0) {
                    s = "";
                } else {
                    s = ai.getUri();
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index and an item,
     * showing a long toast for the first check that fails. Live streams are refused for every type
     * and a phone ringtone is refused without cellular service; otherwise SetRingtoneService
     * starts with the item, the playlist's asset folder and the RingtoneManager type, and the
     * ringtone receiver listens for its broadcasts.
     */
    private void setRingtone(int which, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(which)) {
                    item = playlist.getItem(which);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // typeLabel throws for any type other than the three RingtoneManager
                        // constants, so only those may be passed in.
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasCellularService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks Radio103577_PlaylistManager to read Radio103577_playlist.json with maxAge in
     * milliseconds; the playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts, adopting the list or starting an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.LOAD", null,
            this, Radio103577_PlaylistManager.class);
        loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103577_playlist.json");
        loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist: the first call creates the PlaylistAdapter, and later calls hand
     * the new list to that same adapter. The scroll position stored by saveListState is then
     * restored and a pending playback sync is settled. Nothing happens when list is null.
     */
    void refreshList(ListView list) {
        if (list != null) {
            ListAdapter currentAdapter = getListAdapter();
            if (currentAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103577));
            } else {   // Update the existing adapter
                PlaylistAdapter adapter = (PlaylistAdapter)currentAdapter;
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the first row at the top when nothing was saved.
                int pos = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);

                ListView listView = getListView();
                listView.setSelectionFromTop(pos, offset);
            }
            if (pendingPlaybackSync && playlist != null && audioService != null) {
                Playlist oldPlaylist = audioService.getPlaylist();
                boolean sameList = playlist.isSamePlaylist(oldPlaylist);
                // Example: the service is playing another list when this one arrives, so playback
                // switches to track 0 of this list; if the service is idle or already on this
                // list, nothing starts.
                if ((audioService.isPlaying() || audioService.isPreparing()) && !sameList) {
                    playTrack(0);
                }
                pendingPlaybackSync = false;
            }
        }
    }

    /**
     * Shows short feedback through one reused Toast, so a new message replaces the text of the
     * previous one; null or empty messages are ignored.
     */
    private void showStatus(String message) {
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
     * Applies the order to this list and to the service's list, which may be a different object,
     * then commits the mode's name under PLAYLIST_MODE so getPlaybackOrder returns it later, and
     * finally shows info when it has text.
     */
    private void setPlaybackOrder(PlaylistMode which, String info) {
        if (playlist != null) {
            playlist.setPlaylistMode(which);
        }
        Playlist oldPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (oldPlaylist != null) {
            oldPlaylist.setPlaylistMode(which);
        }
        SharedPreferences systemPrefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
        if (systemPrefs != null) {
            SharedPreferences.Editor editor = systemPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", which.name());
                editor.commit();
            }
        }
        if (info != null && info.length() > 0) {
            showStatus(info);
        }
    }

    /**
     * Same pattern for repeat: the service, this list and the REPEAT_MODE preference all get the
     * new mode, and the repeat indicator in onClick steps on from that stored value.
     */
    private void setRepeatMode(RepeatMode which, String info) {
        if (audioService != null) {
            audioService.setRepeatMode(which);
        }
        if (playlist != null) {
            playlist.setRepeatMode(which);
        }

        SharedPreferences systemPrefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
        if (systemPrefs != null) {
            SharedPreferences.Editor editor = systemPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", which.name());
                editor.commit();
            }
        }
        if (info != null && info.length() > 0) {
            showStatus(info);
        }
    }

    /**
     * Only this screen's playback counts: when the service plays another list, the play button
     * stays visible even if isPlaying is true. Buttons are looked up on first use.
     */
    void updateControls(boolean isPlaying) {
        final boolean playing = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given URI has already been downloaded to the audio cache.
    boolean isCachedLocally(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /* The play mode read from the settings in onStart, which the connections hand to the services. */
    PlaybackMode getPlaybackMode() {
        return playerType;
    }

    /* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
    void startCacheSync() {
        // Cancelling first keeps at most one sync task running.
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }
        backgroundTask = new CacheRefreshTask2();
        // The task gets this screen before execute so it can reach the services and rows.
        backgroundTask.radio = this;
        backgroundTask.execute();
    }

    /**
     * Starts the track at index: the index is stored in the playlist, the playlist goes to the
     * service with auto-resume off, and the service's play action is sent with TRACK_INDEX. The
     * item is read from the list adapter, so refreshList must have set one first. Without a
     * service nothing is sent, though the playlist index has already moved.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setAutoResume(false);
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
                startService(serviceIntent);

                // Dropping the title view makes setTrackTitle look it up again, and
                // updateNowPlaying sets the title only while this reference is null.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    // When not yet bound, the same intent is used to bind; otherwise the display
                    // is refreshed at once.
                    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    void setCurrentTime(String label) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(label);
        }
    }

    // Hands the loaded playlist to the audio service, keeping the track it is on and its player state.
    void handOverPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds this screen's own list object the index is kept
                // as is; otherwise the new list must be the same playlist or the service is left
                // untouched.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while its item is the one playing.
                    // Otherwise the playing item is searched in the new list, first as an item and
                    // then by URI; e.g. an item that moved from index 3 to 5 gives 5, and one
                    // found by neither leaves the new list's index unchanged.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOfItem(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's player state before the service is given
                // it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    private String typeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Stores the text in statusText even when the title view cannot be found, so it can still be
     * saved and compared later.
     */
    void setTrackTitle(String name) {
        statusText = name;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(name);
        }
    }

    /**
     * Builds a playlist shell with the path, automatic load mode, the saved order, repeat OFF and
     * this class as owner, stores it in Radio103577_PlaylistManager, then sends EXPAND with the
     * resource ids of the four track arrays and the file to save to, and shows the spinner. The
     * receiver hides the spinner on PLAYLIST_EXPANDED or ERROR_EXPANDING. If the builder returns
     * null, a toast appears and the current list is redrawn instead.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio103577_PlaylistManager.class);
        PlaylistBuilder pb = new PlaylistBuilder(this);
        Playlist pl = pb.setPath("Radio103577/radio_playlist_472732_260045_103577").setLoadMode(
            PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(
            getClass().getName()).build();
        if (pl != null) {
            Radio103577_PlaylistManager.setCurrentPlaylist(pl);
            expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103577_track_files);
            expandIntent.
                putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103577_track_titles);
            expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio103577_track_descriptions);
            expandIntent.
                putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103577_track_types);
            expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103577_playlist.json");
            expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshSpinner();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaybackOrder() {
        // The mode saved by setPlaybackOrder comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // A stored name that matches no PlaylistMode makes valueOf throw.
        PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                // With no saved mode, no list and no service, the order is SEQUENTIAL.
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its top pixel offset, which refreshList passes to
     * setSelectionFromTop; an empty list has no child, giving offset 0. The playlist's player
     * state and current index are stored alongside.
     */
    private void saveListState() {
        final ListView listView = getListView();
        final int position = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        final int offset = view == null ? 0 : view.getTop();

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Decides whether service events and controls belong to this screen: true only when both a
     * service and a list exist and isSamePlaylist matches them.
     */
    final boolean isPlayingPlaylist() {
        boolean enable = false;
        if (audioService != null && playlist != null) {
            Playlist pl = audioService.getPlaylist();
            if (playlist.isSamePlaylist(pl)) {
                enable = true;
            }
        }
        return enable;
    }

    /**
     * Ends the blink and makes the time label visible; does nothing while the label has not been
     * looked up.
     */
    void stopTimeBlink() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A device without a TelephonyManager counts as having service; only PHONE_TYPE_NONE, a device
     * without a phone radio, counts as none.
     */
    private boolean hasCellularService() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text: while the service is active, its now-playing text unless it is the
     * no-track string, plus the current item's URI when that is shown; otherwise the playlist's
     * current item through describeItem. An empty result falls back to listening_to with the app
     * title, sent as plain text for ACTION_SEND.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShowUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + audioItem.getUri();
            }
        } else if (playlist != null) {
            int pos = playlist.getCurrentIndex();
            if (pos != -1) {
                AudioItem ai = playlist.getCurrentItem();
                text = describeItem(ai);
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * Without a menu item yet, the request is only recorded in refreshSpinning for
     * onCreateOptionsMenu to replay.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Looks the seek bar up again when needed, since onStop drops it, then zeroes the bar and the
     * time label.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears refreshSpinning too, so a request still waiting for the menu is dropped.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Refreshes title, time and controls only while the service plays this list. The title is set
     * only while the title view reference is null, as after playTrack, after onStop or before the
     * first lookup. A position of -1 shows 0:00, and each call made while playing posts another
     * updater one second ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentTime = audioService.getCurrentPosition();
                if (currentTime != -1) {
                    setCurrentTime(TimeFormatter.formatTime(currentTime));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updateControls(audioService.isPlaying());
        }
    }

    /**
     * Puts the current list in Radio103577_PlaylistManager and asks it to save to
     * Radio103577_playlist.json; the intent names only the file, and the list is set just before
     * sending.
     */
    final void savePlaylist() {
        final Intent saveIntent = new Intent("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.SAVE", null, this, Radio103577_PlaylistManager.class);
        saveIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103577_playlist.json");
        Radio103577_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default back handling runs.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play sends the list's current index, or 0 without a list, with the same
                // PLAYER_TYPE value of 3 that onStart sends.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this list, previous and next go to the service;
                // otherwise only this list's cursor moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles
                // shuffle.
                PlaylistMode mode = getPlaybackOrder();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaybackOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaybackOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
                // Without a stored mode the cycle starts from OFF: OFF goes to ONE_TRACK,
                // ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF, each with a toast; an
                // unknown stored name makes valueOf throw.
                RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id holds the row's adapter position, set in onCreateContextMenu, and the group
     * id picks the action; adding listOffset gives the playlist index. An id of -1 and any unknown
     * group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int position = item.getItemId();
        boolean processed = true;
        if (position != -1) {
            final int which = position + listOffset;
            switch (item.getGroupId()) {
                case GROUP_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(which, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_SET_ALARM:
                    if (alarmEnabled) {
                        setRingtone(which, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_SHARE:
                    Intent sendIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(which);
                            if (ai != null) {
                                String text = describeItem(ai);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item3 = playlist.getItem(which);
                        if (item3 != null) {
                            final boolean live = item3.getTrackType().isLiveStream();
                            // The lookup itself starts in onPrepareDialog, which reads
                            // pendingTrack when the progress dialog is shown.
                            pendingTrack = item3;
                            showDialog(DIALOG_GETTING_INFO);
                        }
                    }
                    break;
                case GROUP_PLAY_SELECTED:
                    playTrack(which);
                    break;
                case GROUP_PLAY:
                    playTrack(which);
                    break;
                case GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause, stop and reset reach the service only when the row is the current
                        // track of the list the service is playing.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which);
                        if (isCurrent) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which);
                        if (isCurrent) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case GROUP_RESET:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which);
                        boolean changed = false;
                        if (isCurrent) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            // Resetting the playing track releases it in the service and zeroes
                            // its saved progress; any other row only has its cached progress
                            // zeroed, which needs the cache service.
                            audioService.releaseCurrentTrack();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(which), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(which), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(which);
                        // Only cacheable, non-live items are downloaded. With the cache service
                        // bound the call goes to it directly; otherwise an AudioCache DOWNLOAD
                        // intent starts the service with the URI and AUTOPLAY true.
                        if (item2 != null && item2.isCacheable()) {
                            if (!item2.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item2.getUri(), false, true);
                                } else {
                                    Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item2.getUri());
                                    serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_NO_AUTOPLAY:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(which);
                        if (item2 != null && item2.isCacheable()) {
                            // Same as GROUP_DOWNLOAD, except that the intent sends AUTOPLAY false
                            // and the direct call passes false as its last argument.
                            if (!item2.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item2.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item2.getUri());
                                    serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL:
                    // Cancel the download of the item at which
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(which);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(which);
                        if (item2 != null) {
                            // Deleting goes to the bound cache service, or to an AudioCache DELETE
                            // intent when it is not bound.
                            if (cacheService != null) {
                                cacheService.deleteItem(item2.getUri());
                            } else {
                                Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item2.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; a failed inflate hides the stub,
        // otherwise the title text gets a fixed colour, and a colour that fails to parse is
        // ignored.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) stubView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore error
                    }
                }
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
        // themeId is resolved once and then stays set for this instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setupActionBar(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionbar, themeId);
        }
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean showingTrack = false;
        // Restores what onSaveInstanceState stored under the same keys; showingTrack becomes true
        // when the info dialog was open or a lookup was pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            if (showingTrackInfo) {
                showingTrack = true;
            }
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                showingTrack = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaybackSync = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file and the
        // refresh item offered, with a maximum age of 0 while track info state is open; a
        // non-expandable one is built at once from the four track arrays and shown. When the
        // manager is busy, this screen waits for its broadcast; only a fresh start recomputes
        // expandability, and an expansion in progress shows the spinner.
        if (!Radio103577_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103577_track_types, R.array.Radio103577_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;
                long maxAge = showingTrackInfo || showingTrack ? 0 : 86400000L; // 24 hours
                loadPlaylist(maxAge);
            } else {
                final PlaylistBuilder pb = new PlaylistBuilder(this);
                playlist = pb.setPath("Radio103577/radio_playlist_472732_260045_103577").setTrackResources(this, R.array.Radio103577_track_files,
                        R.array.Radio103577_track_titles, R.array.Radio103577_track_descriptions, R.array.Radio103577_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103577_track_types, R.array.Radio103577_track_files);
                refreshAvailable = playlistExpandable;
            }
            if (Radio103577_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        AudioServiceHelper.initialize(this);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid playlist index, each with the raw adapter position as its
     * item id, and onContextItemSelected adds listOffset back. The ringtone entry also needs
     * cellular service; a missing item still gets a menu with a generic title but no track info
     * entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int which = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(which)) {
            AudioItem item = playlist.getItem(which);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularService()) {
                menu.add(GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The track info dialog's view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its fields; its OK and cancel listeners and the progress
     * dialog's cancel listener each get this screen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case DIALOG_FACTORY:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new ResetLoadingOnClick2(this)).
                    setOnCancelListener(new ResetLoadingOnCancel2(this)).
                    create();
                break;
            case DIALOG_GETTING_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnDismiss2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets a fresh share intent each time the menu is created.
        if (shareActionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent sendIntent = createShareIntent();
                    shareProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is added after the screen's own, so the refresh item is looked up in
        // the combined menu; a spinner requested before the menu existed is shown now.
        inflater.inflate(net.mivorio.dev260045.app472732.R.menu.default_options_menu, menu);
        if (refreshAvailable) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService svc = this.audioService;
        // The lookup task is cancelled and pendingTrack cleared before the service reference and
        // frosting images are dropped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        final int which = position + listOffset;
        // Negative indexes are skipped; any other click starts that track.
        if (which >= 0) {
            playTrack(which);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items left unprocessed, including both shuffle entries after the mode is set, go on to
        // ActionBarHelper and then to the superclass; repeat entries without a playlist are passed
        // on too.
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first so the refreshed list can return to it.
                saveListState();
                expandPlaylist();
                break;
            case R.id.share:
                Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
                break;
            case R.id.shuffle_mode_on:
                setPlaybackOrder(PlaylistMode.SHUFFLE, null);
                processed = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
                processed = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    processed = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = this.audioService;
                }
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                break;

            default:
                processed = false;
                break;
        }
        if (!processed) {
            processed = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onPause() {
        // Saves scroll and player state each time the screen leaves the foreground, and clears the
        // flag set by onRetainNonConfigurationInstance.
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Runs each time a dialog is shown. For track info it fills the title, with a fallback
        // text, and shows each optional field's heading, divider and text only when the value is
        // non-empty; for the progress dialog it starts the lookup that fits pendingTrack.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The saved scroll is applied from a posted runnable so it runs after the
                        // current layout pass.
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new ScrollToPositionRunnable22(this, scroll));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_INFO) {
            AudioItem item = pendingTrack;
            if (item != null) {
                // Live streams query stream metadata from their URI, assets are opened from the
                // app's assets under the playlist's asset folder, and anything else is read as a
                // file by URI.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrack = item;

                    StreamStatusListener receiver = new StreamStatusListener(this, item);
                    StreamMetadataTask task = new StreamMetadataTask(receiver);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrack = item;
                    MetadataLoadedListener receiver = new MetadataLoadedListener(this, item);
                    if (item.isAsset()) {
                        MetadataLoader task = new MetadataLoader(receiver);
                        trackInfoTask = task;
                        try {
                            final String name = item.getUri();
                            if (playlist == null) {
                                // With no playlist the asset folder is unknown, so this takes the
                                // same failure path as an open error.
                                throw new IOException("No playlist loaded");
                            }
                            final String folder = playlist.getAssetFolder();
                            String fileName = name;
                            if (folder != null && !"".equals(folder)) {
                                // Example: folder "music" and name "a.mp3" open "music/a.mp3"; an
                                // empty folder opens the name alone.
                                fileName = folder + "/" + name;
                            }
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            // On failure the task and pending item are cleared and
                            // ResetMetadataRunnable is posted to run after this method returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new ResetMetadataRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(receiver);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // Without a pending item, ShowTrackErrorRunnable is posted instead of starting
                    // a lookup.
                    handler.post(new ShowTrackErrorRunnable(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable list, the manager's stored status decides the refresh: EXPANDED starts
        // a new expansion, SAVED reloads the file with the 24-hour limit, and any other status
        // does nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Radio103577_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);    // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView list = getListView();
            list.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys match the reads in onCreate and onRestoreInstanceState. The info scroll offset is
        // stored only while the info dialog is open; otherwise onCreate reads 0.
        super.onSaveInstanceState(savedInstanceState);
        ListView list = getListView();
        listState = list.onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshAvailable);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // The play mode is read from preferences on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binding is skipped while bound or already binding; onStop resets both flags after
        // unbinding.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound in every onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // it null, so the next start registers a fresh one.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103577$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103577$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103577$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes with whatever service reference is held at this point, since bindService
        // returns before the connection is made.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio103577_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // The title view and seek bar are dropped so they are looked up again after the next
        // start.
        trackTitleView = null;
        seekBar = null;

        // Also drops any spinner request still waiting for the menu.
        hideRefreshSpinner();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }
}
