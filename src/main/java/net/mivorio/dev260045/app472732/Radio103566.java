/*
 * Shows the radio playlist as a list screen and drives playback through a bound AudioService, with
 * an AudioCacheService bound alongside for downloads and cached files. The playlist comes from the
 * playlist manager service, which loads a saved JSON file or expands the resource arrays and
 * answers by broadcast. When the playlist cannot be expanded, it is built directly from those
 * arrays. onStart binds both services and registers three receivers. onStop saves, unbinds and
 * unregisters. The receivers write back into package-visible fields such as playlist, seekBar and
 * statusText. User actions become intents started on the service, whose broadcasts then update the
 * controls. Track info runs from the context menu to a progress dialog whose preparation starts a
 * metadata task, and the info dialog shows the trackInfo fields.
 */
package net.mivorio.dev260045.app472732;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio103566 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;

    /**
     * Supplies the home-as-up flag that onCreate passes to setupActionBar for this list screen.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
    /**
     * -1 means not chosen yet; onCreate then asks ActionBarHelper. The value is reused for the
     * action bar theme in onStart and for the app title in share text.
     */
    int themeMode = -1;
    /**
     * The list this screen shows; isPlaybackActive compares it with the service's list, so most UI
     * updates depend on it.
     */
    Playlist playlist;
    PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; receivers
     * compare it with the no-track message, and it survives recreation through the instance state.
     */
    String statusText;
    /**
     * Values shown by the track info dialog; saved and restored with the instance state so the
     * dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog's text; captured in onSaveInstanceState while the
     * dialog shows and reset to 0 by prepareTrackInfo.
     */
    int trackInfoScrollY;
    /**
     * One toast reused by showToast, so quick repeated toggles replace its text instead of queuing
     * new toasts.
     */
    private Toast statusToast = null;

    /**
     * serviceBound guards the unbind in onStop; bindPending stops onStart from issuing a second
     * bind while one is pending, and both are cleared in onStop after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * These flags gate the ringtone, notification sound, alarm sound and share entries of the
     * context menu and their handlers; with these starting values only share is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareInMenu = false;
    boolean timeHidden = false;

    /**
     * Ids for showDialog, onCreateDialog and onPrepareDialog: the about dialog, the track info
     * dialog, and the progress dialog shown while track info loads.
     */
    private static final int STATUS_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_ID = 3;

    /**
     * Created with the activity, so runnables posted from onPrepareDialog run later on the
     * creating thread, after the preparation has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    private int rotation = -1;

    private boolean retainingConfig;

    private ImageView albumArtView;

    /**
     * Cached title view; playTrack and onStop set it to null so the next updatePlayerUi sees null
     * and rewrites the title from the service.
     */
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Looked up lazily by resetSeekBar and cleared in onStop; the service receiver checks it for
     * null before moving it.
     */
    SeekBar seekBar;
    /**
     * Posted by updatePlayerUi one second ahead while the service is playing.
     */
    Runnable timeTick = new TimeTickRunnable(this);

    /**
     * Found lazily by setTimeText; stopTimeBlink does nothing until it has been found.
     */
    TextView currentTimeView;

    private ServiceConnection audioConnection = new Radio103566AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio103566AudioCacheConnection(this);
    /**
     * Starts and stops the blinking of the time display while paused, through a handler given this
     * activity.
     */
    ProgressTimer progressTimer = new ProgressTimer(new TimeBlinkHandler(this));

    /**
     * needRefreshAction keeps the refresh item in the options menu, and playlistExpandable says
     * whether the playlist comes from the playlist manager; both survive recreation.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set by onCreateOptionsMenu; null before the menu exists or when refresh has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a refresh spinner requested before refreshItem existed; onCreateOptionsMenu shows it
     * once the item is there.
     */
    private boolean progressPending;
    /**
     * Checked for null before nearly every use; onDestroy sets it back to null.
     */
    AudioService audioService;
    private Radio103566$AudioServiceReceiver playerUpdateReceiver;
    private Radio103566$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio103566$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * List view state handed from onRestoreInstanceState to onResume, then dropped so later
     * resumes keep the user's scroll.
     */
    private Parcelable listState;
    /**
     * showingTrackInfo and pendingTrackItem are saved with the instance state; a restored one
     * makes onCreate pass a maximum age of 0 when loading the playlist.
     */
    boolean showingTrackInfo;
    AudioItem pendingTrackItem;
    /**
     * The running metadata task; onDestroy cancels it and clearTrackInfoTask drops it.
     */
    TrackInfoTask infoTask;
    private Radio103566LoadTask loadTask;
    PlaylistLoadTask listLoader;

    /**
     * When set, the next refreshList that has a service and a playlist starts track 0 if the
     * service is stopped or paused on another list, then clears the flag.
     */
    boolean needsPlaybackSync;
    /**
     * Added to list positions to get playlist indexes in the context menu and click handlers.
     */
    private int listOffset;

    /**
     * Cache service reference; when it is null, cache actions are sent as intents to
     * AudioCacheService instead of direct calls.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Formats an item for sharing: the title, then the non-empty album, artist and year in
     * brackets, then the uri when the item asks for it, all inside the listening_to string. E.g.
     * title 'Song', album 'A', no artist and year '1999' give 'Song (A, 1999)'.
     */
    private String buildTrackLabel(AudioItem item) {
        String s;

        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String composer = item.getAlbum();
                String conductor = item.getArtist();
                String performer = item.getYear();

                boolean hasComposer = composer != null && composer.length() > 0;
                boolean hasConductor = conductor != null && conductor.length() > 0;
                boolean hasPerformer = performer != null && performer.length() > 0;

                // The bracket opens only when at least one of the three is non-empty, and commas
                // go only between values that are present, so no empty brackets or stray commas
                // appear.
                if (hasComposer || hasConductor || hasPerformer) {
                    s += " (";

                    if (hasComposer) {
                        s += composer;
                        if (hasConductor) {
                            s += ", " + conductor;
                        }
                        if (hasPerformer) {
                            s += ", " + performer;
                        }
                    } else if (hasConductor) {
                        s += conductor;
                        if (hasPerformer) {
                            s += ", " + performer;
                        }
                    } else if (hasPerformer) {
                        s += performer;
                    }

                    s += ")";
                }

                if (item.shouldShowUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }

                    s += item.getUri();
                }
            } else {
                // Without a title the uri stands alone, or nothing if it is empty too; a null item
                // also gives an empty label inside the listening_to text.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        } else {
            s = "";
        }

        return getString(R.string.listening_to, s);
    }

    /**
     * Checks in turn that external storage is mounted, that there is a playlist and a valid index,
     * that the item is not a live stream, and that a phone exists for the ringtone type. The first
     * failed check shows its own toast, and only an item that passes all of them is sent to
     * SetRingtoneService.
     */
    private void setRingtone(int index, int ringtoneType) {

        String extStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(Radio103566.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio103566.this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's asset folder and the ringtone type travel as
                        // extras; the service's answer broadcasts reach the ringtone receiver
                        // registered in onStart.
                        Intent intent = new Intent(Radio103566.this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Radio103566.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio103566.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(Radio103566.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist. It then restores the
     * saved scroll position, and starts playback if a sync is pending. A null list view skips all
     * of it.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter =
                        new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103566);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop are written by savePlaybackState; with no saved values the
            // list goes to its top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int topIndex = prefs.getInt("listIndex", 0);
                int topOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(topIndex, topOffset);
            }

            // Starts track 0 when the service is stopped, or paused on another playlist, and
            // leaves a pause on this same list alone; e.g. paused on another list gives
            // playTrack(0).
            if (needsPlaybackSync && (playlist != null) && (audioService != null)) {
                boolean currentSelect = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !currentSelect)) {
                    playTrack(0);
                }

                needsPlaybackSync = false;
            }
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String status) {
        if ((status != null) && (status.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(Radio103566.this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Applies the mode to both the activity's list and the service's list, which can be different
     * objects. It then stores the mode's name under PLAYLIST_MODE, where getPlaylistMode reads it
     * first. The toast appears only for a non-empty status.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String status) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        if (audioService != null) {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null) {
                playlist2.setPlaylistMode(playlistMode);
            }
        }

        SharedPreferences prefs =
                getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0);

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", playlistMode.name());
                ed.commit();
            }
        }

        if ((status != null) && (status.length() > 0)) {
            showToast(status);
        }
    }

    /**
     * Same pattern for repeat: the service first, then the activity's list, then REPEAT_MODE in
     * the shared preferences, which the repeat toggle in onClick reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs =
                getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0);

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if ((status != null) && (status.length() > 0)) {
            showToast(status);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when the caller says playing and
     * this screen's playlist is the service's; e.g. playing true on another list still shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaybackActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given track already has a file in the audio cache
    boolean isCached(String uri) {
        // Returns false without calling getPath when the cache service is missing or the uri is
        // null or empty; otherwise it returns true only when the cache file exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /* The track-info request is over (shown or cancelled): its item and loader are dropped. */
    void clearTrackInfoTask() {
        infoTask = null;
        pendingTrackItem = null;
    }

    /* A newly filled track info dialog opens at its top. */
    void prepareTrackInfo() {
        trackInfoScrollY = 0;
    }

    /* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
    void startCacheSync() {
        // Cancelling the previous task first keeps a single sync running; the new task is given
        // this activity before execute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new Radio103566LoadTask();
        loadTask.station = this;
        loadTask.execute();
    }

    /**
     * Makes the service play the given index of this playlist. The list adapter must already be
     * set, since the item is read from it; with no item or no service nothing is started.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The current index is set before the playlist goes to the service, so the list the
            // service receives already has the chosen track as current.
            playlist.setCurrentIndex(index);
        }

        AudioItem selectedItem = (AudioItem) (getListAdapter().getItem(index));
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setAutoResume(false);
                Intent intent =
                        new Intent(audioService.getPlayAction(), null, Radio103566.this,
                                audioService.getClass());
                intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);

                startService(intent);
                // Dropping the title view makes the next updatePlayerUi rewrite the title from the
                // service.
                trackTitleView = null;

                // When unbound, the same intent is used to bind and bindPending marks the bind as
                // in flight; when already bound, the controls refresh at once.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlayerUi();
                }
            }
        }
    }

    /**
     * Finds the time view on first use; before the controls exist the text is dropped.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Hands the given playlist to the service, keeping the track it is currently on
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            // With no service playlist, the new list is handed over as it is. Otherwise the
            // service's list is checked against the activity's current instance. A different
            // playlist makes the method return without touching the service. The same playlist
            // under another instance has its current track matched as below.
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's index is kept only if it points at the item the service is
                    // actually on. Otherwise the item is searched in the new list by identity,
                    // then by uri, and -1 means not found. E.g. service index 4 holds another item
                    // and the item is found at 2, so the new list's current index becomes 2.
                    if ((index == -1) ||
                            (!AudioItem.isSameItem(servicePlaylist.getItem(index),
                                    audioService.getCurrentItem()))) {
                        AudioItem audioItem = audioService.getCurrentItem();

                        if (audioItem != null) {
                            index = newPlaylist.indexOfItem(audioItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The player state is copied whenever the service has a playlist, including when
                // it is this very instance.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Only the three RingtoneManager types are valid and any other value throws, so callers pass
     * the constants directly.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * statusText is set before the view lookup, so the text is kept for the instance state even
     * when the title view is missing.
     */
    void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView =
                    (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. First a skeleton
     * list is stored as the manager's current playlist, with the path, automatic load mode,
     * current shuffle mode, repeat off and this class as owner. The EXPAND intent then carries the
     * four array ids, the JSON file name and a save-after flag. The reply arrives as
     * PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent =
                new Intent("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Radio103566_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist1 =
                builder.setPath("Radio103566/" + "radio_playlist_472732_260045"
                        + "_103566")
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();

        if (playlist1 != null) {
            Radio103566_PlaylistManager.setCurrentPlaylist(playlist1);

            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103566_track_files);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103566_track_titles);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103566_track_descriptions);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103566_track_types);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                    "Radio103566_playlist.json");
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // The spinner stays until the receiver or onStop calls hideRefreshProgress.
            showRefreshProgress();
        } else {
            // If the builder gives no list, the user is told and the list is redrawn from the
            // current playlist.
            Toast.makeText(Radio103566.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws if the stored text is not a PlaylistMode name.
        PlaylistMode playlistMode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

        // Without a saved mode the fallback order is the activity's list, then the service, then
        // SEQUENTIAL.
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

    /**
     * Saves the first visible row and its pixel offset, which refreshList feeds back to
     * setSelectionFromTop; e.g. row 12 scrolled 30 pixels up is stored as 12 and -30. When a
     * playlist exists, its player state name and current index are stored too.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top = (itemView == null) ? 0 : itemView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());

                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * The main test of this screen: a service, a playlist, and the service's list being this same
     * playlist. Receivers, buttons and updatePlayerUi act on the service only while it holds.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops blinking and forces the time view visible; it does nothing before setTimeText has
     * found the view.
     */
    void stopTimeBlink() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as having a phone; only a reported PHONE_TYPE_NONE means
     * no phone.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return (telephonyManager == null) ||
                (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The share text is taken from the first source that gives one. The first is the service's
     * now-playing text, unless it is the no-track message, plus the uri when the item asks for it.
     * Next comes the playlist's current item through buildTrackLabel. Last comes the app title
     * inside listening_to. E.g. now playing 'Station A' with a shown uri gives the listening_to
     * text for 'Station A', a space and the uri.
     */
    private Intent createShareIntent() {
        String status = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (status.length() > 0) {
                    status = status + " ";
                }
                status = status + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = buildTrackLabel(playlist.getCurrentItem());
        }

        String text = status.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeMode))
                : status;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Without the menu item yet, the request is kept in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks the seek bar up if needed, sets it to 0 and resets the clock text to 0:00.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    /**
     * Also clears progressPending, so a spinner requested earlier is not shown when the menu is
     * created later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Does nothing unless playback is active. It sets the title only when the title view is not
     * cached, and writes the position as time, or 0:00 for -1. While playing it schedules the tick
     * one second ahead, and it always syncs the buttons.
     */
    final void updatePlayerUi() {
        if ((audioService != null) && (isPlaybackActive())) {
            if (audioService.hasCurrentTrack()) {
                // Once setTrackTitle has cached the view, later calls leave the title to the
                // receiver's broadcasts.
                if (trackTitleView == null) {
                    String trackTitle =
                            audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }
                int position = audioService.getCurrentPosition();

                if (position != -1) {
                    setTimeText(TimeFormatter.formatTime(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // postDelayed needs the time view, which setTimeText above has just tried
                        // to find.
                        currentTimeView.postDelayed(timeTick, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Stores the activity's playlist as the manager's current one before sending SAVE with the
     * JSON file name; the manager's answer comes back as a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.SAVE", null,
                        Radio103566.this, Radio103566_PlaylistManager.class);

        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                "Radio103566_playlist.json");
        Radio103566_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /**
     * Dispatches clicks by view id; play, pause and stop do nothing without a service, because
     * their intents are built from the service's own actions and class.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();

            // Play hands this playlist to the service and starts its current index, or 0 when
            // there is no playlist, with the same player type that onStart sends.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent =
                            new Intent(Radio103566.this.audioService.getPlayAction(),
                                    null, Radio103566.this,
                                    Radio103566.this.audioService.getClass());
                    int trackIndex = 0;

                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }

                    intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(Radio103566.this.audioService.getPauseAction(),
                                    null, Radio103566.this,
                                    Radio103566.this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(Radio103566.this.audioService.getStopAction(),
                                    null, Radio103566.this,
                                    Radio103566.this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only while it plays this list. Otherwise they
                // move the list's own current index and redraw the rows, and with no playlist a
                // toast explains.
                if (isPlaybackActive()) {
                    Intent intent =
                            new Intent(Radio103566.this.audioService.getRewindAction(),
                                    null, Radio103566.this,
                                    Radio103566.this.audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio103566.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent =
                            new Intent(Radio103566.this.audioService.getSkipAction(),
                                    null, Radio103566.this,
                                    Radio103566.this.audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio103566.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle flips between the two modes; any mode other than SEQUENTIAL turns to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
                // A missing preference counts as OFF, so the first tap gives ONE_TRACK; the cycle
                // runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;

                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker hears of it before super, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Item ids are list positions and group ids choose the action. An id of -1 goes straight to
     * super. Handled groups return true, and unknown groups return super's answer.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean value;

        int index = item.getItemId();
        if (index != -1) {
            // listOffset turns the row into a playlist index; e.g. offset 0 and row 3 give index
            // 3.
            index += listOffset;

            // Handle item selection
            switch (item.getGroupId()) {
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // The item is kept for onPrepareDialog, which starts loading its info
                            // when the progress dialog is shown.
                            pendingTrackItem = audioItem;

                            showDialog(TRACK_INFO_PROGRESS_ID);
                        }
                    }
                    break;

                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String status = buildTrackLabel(audioItem);

                                // An empty label falls back to the app title inside listening_to;
                                // a missing item or playlist shows a toast and no chooser.
                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeMode));
                                }

                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, status);
                            } else {
                                Toast.makeText(Radio103566.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio103566.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Downloads a cacheable, non-live item; group 11 asks for autoplay and group 12
                // does not. Without a bound cache service the request goes out as a DOWNLOAD
                // intent with the same uri and autoplay extras.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false,
                                                true);
                                    } else {
                                        Intent intent =
                                                new Intent(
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
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false,
                                                false);
                                    } else {
                                        Intent intent =
                                                new Intent(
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
                        }
                    }
                    break;

                // Resets the item's cached progress to 0. If it is the track the service is on,
                // the service is first told that the list changed, auto-resume goes off and the
                // current track is released. The rows are redrawn only when something changed.
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean deleteFile = false;

                            boolean wasCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                            if (wasCurrent) {
                                deleteFile = playlist.isCurrentIndex(index);
                            }

                            boolean updateList = false;

                            if (deleteFile) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoResume(false);
                                audioService.releaseCurrentTrack();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                }
                                updateList = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                    updateList = true;
                                }
                            }

                            if (updateList) {
                                BaseAdapter adapter =
                                        (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                // Pauses the service only when the chosen row is the current track of the list the
                // service plays.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean wasCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                            boolean deleteFile = wasCurrent && playlist.isCurrentIndex(index);

                            if (deleteFile) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoResume(false);
                                Intent pauseIntent =
                                        new Intent(audioService.getPauseAction(), null,
                                                Radio103566.this,
                                                audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;

                // Stops the service under the same condition as the pause entry.
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean deleteFile = false;

                            boolean wasCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                            if (wasCurrent) {
                                deleteFile = playlist.isCurrentIndex(index);
                            }

                            if (deleteFile) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoResume(false);
                                Intent stopIntent =
                                        new Intent(audioService.getStopAction(), null,
                                                Radio103566.this,
                                                audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;

                // Both groups start the chosen track through playTrack.
                case 15:
                    playTrack(index);
                    break;

                case 14:
                    playTrack(index);
                    break;

                // Deletes the item's cached file, directly or through a DELETE intent to
                // AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent =
                                        new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                default:
                    // Unknown groups return super's answer instead of being reported as handled.
                    value = super.onContextItemSelected(item);
                    return value;
            }

            value = true;
        } else {
            value = super.onContextItemSelected(item);
        }

        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The radio controls are inflated into the stub, and if inflation gives nothing the stub
        // is hidden. The title colour is parsed at run time, and a parse failure leaves the
        // default colour.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText =
                        (TextView) inflated.findViewById(R.id.track_title);

                if (titleText != null) {
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        titleText.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Only play, pause and stop get this activity as their click listener here.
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

        // An already set themeMode is kept; -1 means ask ActionBarHelper.
        if (themeMode == -1) {
            themeMode = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            boolean isSticky = false;

            ActionBarHelper.setupActionBar(actionBar, isSticky,
                    themeHelper.shouldUseHomeAsUp(this, "list"));

            ActionBarHelper.applyActionBarTheme(this, actionBar, themeMode);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        boolean haveSavedState = (savedInstanceState != null);
        boolean restoringTrackInfo = false;

        // Restores what onSaveInstanceState wrote; a pending item or an open info dialog marks
        // track info as being restored.
        if (haveSavedState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            restoringTrackInfo = (pendingTrackItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // A saved title is put back at once, so the controls show it before any broadcast
            // arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // With the flag cleared, the refreshList calls made from onCreate start no playback.
        needsPlaybackSync = false;

        // While the manager is already loading or expanding, no new request is made and its
        // broadcast delivers the list to the receiver.
        boolean playlistManagerBusy =
                Radio103566_PlaylistManager.isLoadingOrExpanding(this);

        if (!playlistManagerBusy) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio103566_track_types,
                    R.array.Radio103566_track_files);

            // An expandable playlist is requested from the manager, and the reply goes to the
            // playlist receiver.
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist up to a day old is reused unless track info is being restored
                boolean allowCached = !showingTrackInfo && !restoringTrackInfo;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; while track info is being
                // restored, 0 is passed instead.
                long maxAge = allowCached ? (24 * 60 * 60 * 1000L) : 0L;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays and
                // shown at once.
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                Playlist staticPlaylist =
                        playlistBuilder
                                .setPath("Radio103566/" + "radio_playlist_472732_260045"
                                        + "_103566")
                                .setTrackResources(this,
                                        R.array.Radio103566_track_files,
                                        R.array.Radio103566_track_titles,
                                        R.array.Radio103566_track_descriptions,
                                        R.array.Radio103566_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();

                playlist = staticPlaylist;

                refreshList(listView);
            }
        } else {
            // On a fresh start the expandability flags are computed here; after recreation they
            // come from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = needRefreshAction =
                        Playlist.isExpandable(this,
                                R.array.Radio103566_track_types,
                                R.array.Radio103566_track_files);
            }

            // Shows the spinner again for an expansion still running, e.g. after a rotation during
            // a refresh.
            if (Radio103566_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        AudioServiceHelper.initialize(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row. Each entry uses the row position as item id and a
     * group id that names the action, matched in onContextItemSelected. Rows outside the playlist
     * get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int relativePosition = info.position;

        int absolutePosition = relativePosition + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(absolutePosition)) {
                AudioItem selectedItem = playlist.getItem(absolutePosition);
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    // The track info entry appears only when the item exists, and the header then
                    // shows its title.
                    menu.add(6, relativePosition, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry also needs a phone, checked by hasPhone.
                if (ringtoneEnabled && hasPhone()) {
                    menu.add(1, relativePosition, 0,
                            R.string.audio_context_menu_ringtone);
                }

                if (notificationEnabled) {
                    menu.add(2, relativePosition, 0,
                            R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    menu.add(3, relativePosition, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, relativePosition, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates each managed dialog once; showDialog reuses it, and onPrepareDialog refills it on
     * every show.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;

        switch (dialogId) {
            case STATUS_DIALOG_ID:
                dialog = DialogFactory.createAboutDialog(this);
                break;

            case (TRACK_INFO_DIALOG_ID):
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView =
                        inflater.inflate(R.layout.audio_track_info, null);

                // The OK button and cancelling go to listener objects that are given this
                // activity.
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok,
                                        new Radio103566TrackInfoOkListener(this))
                                .setOnCancelListener(new Radio103566TrackInfoCancelListener(this)).create();
                break;

            case (TRACK_INFO_PROGRESS_ID):
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a listener given this activity.
                progressDialog.setOnCancelListener(new Radio103566TrackInfoProgressCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;

        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    // The share intent is built now, so the provider shares the text as it was
                    // when the menu was created.
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // With refresh kept, a spinner requested before the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task, drops the service and item references, and clears the album art
     * view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row plus listOffset gives the playlist index, and negative results are ignored.
        int absolutePosition = listOffset + position;

        if (absolutePosition >= 0) {
            playTrack(absolutePosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean value = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null,
                                    Radio103566.this,
                                    audioService.getClass());
                    startService(intent);
                }
                value = true;
                break;

            // Only shows a toast.
            case R.id.goto_current_track:
                Toast.makeText(Radio103566.this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                value = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                value = true;
                break;

            // The shuffle cases leave value false, so the item also goes on to ActionBarHelper and
            // super below.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // The repeat choices need a playlist; without one the item goes on to the fallbacks.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    value = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    value = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    value = true;
                }
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can return the
                // refreshed list to it.
                savePlaybackState();
                expandPlaylist();
                value = true;
                break;
        }

        // Unhandled items go to ActionBarHelper first, then to super.
        if (!value) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                value = true;
            } else {
                value = super.onOptionsItemSelected(item);
            }
        }

        return value;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);

        super.onPause();

        // The scroll position is saved each time the screen leaves the foreground.
        savePlaybackState();

        // Cleared here; onRetainNonConfigurationInstance sets it again during a configuration
        // change.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID) {
            // Filled only while showingTrackInfo is set and the view exists. Artist, album, year,
            // shoutcast and description each show their heading, line and text when non-empty, and
            // hide all three otherwise. The title falls back to the no-title string.
            if ((showingTrackInfo) && (trackInfoView != null)) {
                boolean showHeading;

                View hview, vview;
                TextView rtview;

                rtview =
                        (TextView) trackInfoView
                                .findViewById(R.id.title_text);
                if (rtview != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        rtview.setText(trackInfoTitle);
                    } else {
                        rtview.setText(getString(R.string.track_has_no_title));
                    }
                }

                hview = trackInfoView.findViewById(R.id.artist_heading);
                vview = trackInfoView.findViewById(R.id.artist_line);

                rtview =
                        (TextView) trackInfoView
                                .findViewById(R.id.artist_text);

                showHeading = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);

                if (showHeading) {
                    if (hview != null) {
                        hview.setVisibility(View.VISIBLE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.VISIBLE);
                    }

                    if (rtview != null) {
                        rtview.setText(trackInfoArtist);
                        rtview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hview != null) {
                        hview.setVisibility(View.GONE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.GONE);
                    }

                    if (rtview != null) {
                        rtview.setVisibility(View.GONE);
                    }
                }

                hview = trackInfoView.findViewById(R.id.album_heading);
                vview = trackInfoView.findViewById(R.id.album_line);

                rtview = (TextView) trackInfoView.findViewById(R.id.album_text);

                showHeading = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);

                if (showHeading) {
                    if (hview != null) {
                        hview.setVisibility(View.VISIBLE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.VISIBLE);
                    }

                    if (rtview != null) {
                        rtview.setText(trackInfoAlbum);
                        rtview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hview != null) {
                        hview.setVisibility(View.GONE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.GONE);
                    }

                    if (rtview != null) {
                        rtview.setVisibility(View.GONE);
                    }
                }

                hview = trackInfoView.findViewById(R.id.year_heading);
                vview = trackInfoView.findViewById(R.id.year_line);

                rtview = (TextView) trackInfoView.findViewById(R.id.year_text);

                showHeading = (trackInfoYear != null) && (trackInfoYear.length() > 0);

                if (showHeading) {
                    if (hview != null) {
                        hview.setVisibility(View.VISIBLE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.VISIBLE);
                    }

                    if (rtview != null) {
                        rtview.setText(trackInfoYear);
                        rtview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hview != null) {
                        hview.setVisibility(View.GONE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.GONE);
                    }

                    if (rtview != null) {
                        rtview.setVisibility(View.GONE);
                    }
                }

                hview = trackInfoView.findViewById(R.id.shoutcast_heading);
                vview = trackInfoView.findViewById(R.id.shoutcast_line);

                rtview = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                showHeading = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);

                if (showHeading) {
                    if (hview != null) {
                        hview.setVisibility(View.VISIBLE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.VISIBLE);
                    }

                    if (rtview != null) {
                        rtview.setText(trackInfoShoutcast);
                        rtview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hview != null) {
                        hview.setVisibility(View.GONE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.GONE);
                    }

                    if (rtview != null) {
                        rtview.setVisibility(View.GONE);
                    }
                }

                hview = trackInfoView.findViewById(R.id.description_heading);
                vview = trackInfoView.findViewById(R.id.description_line);

                rtview = (TextView) trackInfoView.findViewById(R.id.description_text);

                showHeading =
                        (trackInfoDescription != null) && (trackInfoDescription.length() > 0);

                if (showHeading) {
                    if (hview != null) {
                        hview.setVisibility(View.VISIBLE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.VISIBLE);
                    }

                    if (rtview != null) {
                        rtview.setText(trackInfoDescription);
                        rtview.setVisibility(View.VISIBLE);

                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (null != scrollView) {
                            // Posted so the scroll position is restored after the text has been
                            // laid out.
                            scrollView.post(new RestoreScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (hview != null) {
                        hview.setVisibility(View.GONE);
                    }

                    if (vview != null) {
                        vview.setVisibility(View.GONE);
                    }

                    if (rtview != null) {
                        rtview.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_ID) {
            // Preparing the progress dialog starts the metadata task for pendingTrackItem. Live
            // streams query the stream uri, assets are opened from the asset folder, and other
            // items are read as files.
            AudioItem item = pendingTrackItem;

            if (item != null) {
                boolean isStream = item.getTrackType().isLiveStream();

                if (isStream) {
                    pendingTrackItem = item;
                    StationInfoListenerC listener = new StationInfoListenerC(this, item);

                    StreamMetadataTask remoteTask = new StreamMetadataTask(listener);
                    infoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    LocalInfoListener listener = new LocalInfoListener(this, item);

                    if (item.isAsset()) {
                        MetadataLoader loader =
                                new MetadataLoader(listener);
                        infoTask = loader;

                        try {
                            String trackPath = item.getUri();
                            // An asset path is prefixed with the playlist's asset folder when it
                            // has one; e.g. folder 'radio' and uri 'a.mp3' open 'radio/a.mp3'.
                            String albumPath = playlist != null ? playlist.getAssetFolder() : null;
                            if (albumPath != null && !"".equals(albumPath)) {
                                trackPath = albumPath + "/" + trackPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackPath);
                            loader.execute(afd);
                        } catch (IOException ex) {
                            // A file that cannot be opened clears the request and posts the error
                            // runnable, which runs after this method returns.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new Radio103566MetadataErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask =
                                new FileInfoTask(listener);
                        infoTask = fileTask;

                        fileTask.execute(item.getUri());
                    }

                }
            } else {
                // With no item to look up, the no-item runnable is posted to run after this method
                // returns.
                if (handler != null) {
                    handler.post(new NoAudioItemRunnable(this));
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

        // Only an expandable playlist is refreshed: an EXPANDED status triggers a new expansion,
        // and a SAVED one a load that accepts a file up to a day old. Any other status changes
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus playlistStatus =
                    Radio103566_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAge milliseconds.
     * The answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist
     * in the receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent scanIntent =
                new Intent("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.LOAD", null,
                        Radio103566.this, Radio103566_PlaylistManager.class);

        scanIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                "Radio103566_playlist.json");
        scanIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(scanIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, where it is applied to the list and cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is keeping this instance; onPause clears the mark.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is written under listState for onRestoreInstanceState, and the remaining
        // keys match the reads in onCreate.
        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog is shown; otherwise onCreate
        // reads the default 0.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the audio service with the START action unless it is already bound or a bind is
        // pending.
        if (!serviceBound) {
            if (!bindPending) {
                bindPending = true;
                Intent serviceIntent =
                        new Intent("net.mivorio.dev260045.app472732.audio.action.START", null,
                                Radio103566.this, AudioService.class);
                serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start, and onStop unbinds it every time, which keeps
        // the two in step.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null; onStop unregisters it and sets
        // it to null, so each start registers once.
        if (playerUpdateReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playerUpdateReceiver = new Radio103566$AudioServiceReceiver(this);
            if (playerUpdateReceiver != null) {
                registerReceiver(playerUpdateReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio103566$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction(
                    "net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio103566$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the UI now for the case where the service is already bound and playing this
        // list.
        updatePlayerUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio103566_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // A running cache sync is cancelled and dropped; startCacheSync can start a new one later.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds only after a bind has completed, then clears both flags so onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        unbindService(cacheConnection);

        if (playerUpdateReceiver != null) {
            unregisterReceiver(playerUpdateReceiver);
            playerUpdateReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped, so the next start looks them up again and updatePlayerUi
        // rewrites the title.
        trackTitleView = null;

        seekBar = null;

        // Clears the spinner and any pending spinner request.
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
