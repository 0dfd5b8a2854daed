/*
 * Shows a radio playlist as a list with transport controls and drives a bound audio service and an
 * audio cache service from it. onCreate builds the layout and obtains the playlist. For an
 * expandable track set it asks the playlist manager service to load the saved file; otherwise it
 * builds the playlist directly from resource arrays, and the manager reports its results by
 * broadcast. onStart binds both services and registers three receivers that keep the screen
 * current, and onStop undoes all of that, saves the playlist and drops cached views. The screen
 * hands its Playlist object to the service before play commands, and isPlayingOurPlaylist gates
 * most display updates. The playlist and repeat modes persist in shared preferences, and context
 * menu actions cover sharing, sound settings, cache downloads and track info dialogs.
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

/**
 * The activity is also the click listener for the transport buttons and the shuffle and repeat
 * indicators, which onClick tells apart by view id.
 */
public class Radio103571 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;

    /**
     * One static instance for all screens. onCreate asks it whether the action bar's home button
     * should navigate up.
     */
    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
    /**
     * The running cache refresh, if any. startCacheSync cancels the previous one before starting
     * another, and onStop cancels it and clears the field.
     */
    private CacheRefreshTask loadTask;
    /**
     * Content view of the track info dialog. It is inflated when dialog 2 is created and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * -1 until onCreate reads the theme from ActionBarHelper. It is also passed when the share
     * text falls back to the app title.
     */
    int themeId = -1;
    private Radio103571$PlaylistManagerReceiver playlistManagerReceiver;
    private ImageView frostingView;
    /**
     * The refresh action found in onCreateOptionsMenu, or null when the menu has none. The
     * progress spinner can only be attached once this exists.
     */
    private MenuItem refreshMenuItem;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Default play mode, read from preferences on each onStart.
     */
    PlaybackMode sourceType = PlaybackMode.STREAM;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Added to list positions to turn them into playlist indexes. Nothing in this class changes it
     * from 0.
     */
    private int listOffset;
    /**
     * One toast is reused, so quick mode changes replace the shown message instead of queueing new
     * toasts.
     */
    private Toast statusToast = null;
    /**
     * These private flags are never assigned in this class, so the ringtone, notification and
     * alarm entries stay off and sharing stays on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * True while a bind to the audio service has been requested, so onStart and playItem do not
     * bind twice. onStop clears it.
     */
    private boolean bindPending = false;
    /**
     * Package-visible. onStop unbinds the audio service only when this is true, and then clears
     * it.
     */
    boolean serviceBound = false;
    /**
     * Looked up lazily by setTimeText. The receiver and updateNowPlaying check it before touching
     * visibility or posting the position updater.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    boolean serviceReady;
    /**
     * Null until the service connection supplies it, and again after onDestroy; almost every
     * control path checks it first.
     */
    AudioService audioService;
    /**
     * Never set to true in this class, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;
    /**
     * List scroll state saved in onSaveInstanceState, restored in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    boolean timeHidden = false;
    /**
     * Remembers a spinner request made before the refresh menu item existed, so
     * onCreateOptionsMenu can replay it. It is also kept across recreation.
     */
    private boolean shouldStartProgress;

    /**
     * Posts the track info cleanup and error runnables from onPrepareDialog so they run after it
     * returns.
     */
    private final Handler uiHandler = new Handler();

    private ServiceConnection serviceConnection = new Radio103571AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio103571CacheServiceConnection(this);

    /**
     * Null until the cache connection supplies it. Download, cancel, reset and delete actions fall
     * back to service intents, or do nothing, while it is null.
     */
    AudioCacheService audioCacheService;
    /**
     * Looked up lazily by the state receiver and cleared in onStop.
     */
    SeekBar seekBar;
    private Radio103571$AudioServiceReceiver audioServiceReceiver;
    /**
     * When true, the next refreshList that has a playlist and a service may start track 0.
     * onCreate clears it.
     */
    boolean pendingServiceSync;
    /**
     * Whether the bundled tracks must be expanded by the playlist manager. It decides the loading
     * path in onCreate, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    private Radio103571$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Whether the options menu keeps its refresh item. It is kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * The screen's playlist. It is shared by reference with the service on play and replaced by
     * the playlist manager receiver after a load or an expansion.
     */
    Playlist playlist;
    PlaylistLoadTask trackLoader;
    /**
     * Ticker whose blinking marks a paused track. The receivers start and stop it.
     */
    ProgressTimer progressTicker = new ProgressTimer(new ProgressTickRunnable(this));
    /**
     * The last title passed to setTrackTitle. It is saved across recreation, and the receivers
     * compare it with the no-track string.
     */
    String statusText;
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new Radio103571PositionUpdater(this);

    /**
     * State of the two track info dialogs. All of it is saved in onSaveInstanceState so a
     * recreated screen can show them again.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Builds the share text for an item, wrapped in the listening_to string. A titled item gets
     * its title followed by whichever of artist, album and year are non-empty, comma separated in
     * parentheses, plus its URI when the item asks for it. Example: title "Song", artist "A", no
     * album and year "1999" give "Song (A, 1999)". An untitled item uses its URI alone, and a null
     * item an empty label, before the wrapping.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";
        String artist;
        String album;
        String year;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;

        if (item != null) {
            label = item.getTitle();
            // Without a title, the URI replaces it and the artist, album, year and shouldShowUri
            // checks are all skipped.
            if (label == null || label.length() <= 0) {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            } else {
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of the three details is present, so
                // a bare title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    label += " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasAlbum) {
                            label += ", " + album;
                        }
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasAlbum) {
                        label += album;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }
                // The URI is appended after a space only when the item requests it, and without a
                // leading space if the label is still empty.
                if (item.shouldShowUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            }
        }
        label = getString(R.string.listening_to, label);
        return label;
    }

    /**
     * Asks SetRingtoneService to make the playlist item at position a ringtone, notification or
     * alarm sound, passing the item, the playlist's asset folder and the RingtoneManager type.
     * Each refusal shows a long toast instead. The refusals are external storage that is not
     * mounted, no playlist, an invalid index, a live stream, or a ringtone request on a device
     * without phone service. The outcome is broadcast to SetRingtoneReceiver.
     */
    private void setItemAsSound(int position, int soundType) {
        String soundTypeName;

        final String externalStorageState = Environment.getExternalStorageState();
        // Storage is checked first, so a missing mount wins over every other message.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        soundTypeName = getSoundTypeName(soundType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            soundTypeName = getSoundTypeName(soundType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * its maximum age extra. The receiver registered in onStart handles the PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast that answers it.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.action.LOAD", null,
                this, Radio103571_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103571_playlist.json");
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, creating a PlaylistAdapter the first time and
     * swapping its playlist afterwards. It then restores the scroll position savePosition stored.
     * A null view makes the call do nothing. The existing-adapter branch casts to PlaylistAdapter,
     * so any other adapter set on the list would throw here.
     */
    void refreshList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103571);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Both keys default to 0, which puts the first row at the top when nothing was
                // saved.
                int listIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, top);
            }

            // Track 0 starts only when the service is idle, or active on a different playlist. The
            // flag is cleared either way, so one request leads to at most one start.
            if (pendingServiceSync && playlist != null && audioService != null) {
                boolean playingUs = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playingUs)) {
                    playItem(0);
                }
                pendingServiceSync = false;
            }
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise the shared toast is created on first use and its
     * text replaced.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist and to whatever playlist the service holds, which
     * may be a different one. It then persists the mode under PLAYLIST_MODE in the preferences
     * file getPlaylistMode reads. A non-empty message is shown as a toast; the options menu passes
     * null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String errorMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getPlaylistMode already sees the new
                // value.
                editor.commit();
            }
        }
        if (errorMessage != null && errorMessage.length() > 0) {
            showToast(errorMessage);
        }
    }

    /**
     * Sets the repeat mode on the service itself and on the screen's playlist, then persists it
     * under REPEAT_MODE, which the repeat indicator in onClick steps from. A playlist adopted by
     * PlaylistManagerReceiver is forced back to OFF, while this saved value stays as it is.
     */
    private void setRepeatMode(RepeatMode mode, String errorMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (errorMessage != null && errorMessage.length() > 0) {
            showToast(errorMessage);
        }
    }

    /**
     * Shows pause instead of play only when isPlaying is true and the service is playing this
     * screen's playlist; in every other case play is visible and pause hidden. The buttons are
     * looked up lazily, so the method also works when onCreate found no button.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean hideTransportControls = isPlaying && isPlayingOurPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hideTransportControls) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hideTransportControls) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound and a file exists at the path it gives for the
     * URI. A null or empty URI, or an unbound cache, gives false without touching the file system.
     */
    boolean isDownloaded(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
    void startCacheSync() {
        // Cancelling with interruption first keeps at most one refresh running.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheRefreshTask();
        // The task is given this activity before it starts, so it can reach the screen and its
        // services.
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Makes index the current track and sends the service's play action for it, after handing the
     * service this playlist. The item is read through the list adapter, so index must be valid
     * there. A null item or a missing service stops after setting the index. If the service is not
     * bound yet, the same intent is used for binding; otherwise updateNowPlaying refreshes the
     * display at once.
     */
    private void playItem(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);

            startService(intent);
            // Dropping the cached title view makes updateNowPlaying write the title again, because
            // it only sets the title while this reference is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The view is found lazily; without a time view in the layout the text is dropped.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps one of the three RingtoneManager types to its display name. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        final String soundTypeName;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    /**
     * statusText is updated even when no title view exists, so the receivers and
     * onSaveInstanceState still see the latest title.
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
     * Builds a playlist for the bundled path without track resources and publishes it as the
     * manager's current playlist. It then asks the manager service to fill it from the four
     * resource arrays and save the result to the JSON file, showing the refresh spinner meanwhile.
     * PlaylistManagerReceiver takes over on PLAYLIST_EXPANDED, or hides the spinner on
     * ERROR_EXPANDING. If the builder returns null, a toast is shown and the list is refreshed
     * with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103571_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist currentPlaylist = builder.setPath("Radio103571/radio_playlist_472732_260045_103571")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        if (currentPlaylist != null) {
            // The manager's current playlist is set before the request is sent.
            Radio103571_PlaylistManager.setCurrentPlaylist(currentPlaylist);

            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103571_track_files);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103571_track_titles);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103571_track_descriptions);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103571_track_types);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                    "Radio103571_playlist.json");
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            final ListView view = getListView();
            refreshList(view);
        }
    }

    /**
     * valueOf throws if the stored name is not a PlaylistMode constant. Without a saved mode, the
     * screen's playlist is asked first, then the service, and SEQUENTIAL is the last default.
     */
    final PlaylistMode getPlaylistMode() {
        // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset, which refreshList passes back to
     * setSelectionFromTop, plus the playlist's player state and current index. Example: if row 7
     * is first and scrolled 20 pixels out of view, it stores 7 and -20. An empty list stores an
     * offset of 0. The values go to the activity's own preferences, not to the shared file that
     * holds the modes.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                final String state;
                if (playlist != null) {
                    state = playlist.getPlayerState().name();
                    editor.putString("playerState", state);
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses isSamePlaylist rather than identity, so a reloaded copy of the same playlist still
     * counts. False when the service or the screen's playlist is null.
     */
    final boolean isPlayingOurPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having phone service; only a reported phone type of
     * NONE gives false.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing. If the service has a
     * current track, the text is its now-playing text inside listening_to, skipped when empty or
     * equal to the no-track placeholder, plus the item's URI if the item asks for it. Otherwise
     * the screen's current item goes through buildTrackLabel. If the text is still empty, the app
     * title inside listening_to is used.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService == null || !audioService.hasCurrentTrack()) {
            // Without a current index, the screen has nothing to describe and the fallback text is
            // used.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = buildTrackLabel(playlist.getCurrentItem());
            }
        } else {
            String itemLabel = audioService.getNowPlayingText();
            if (itemLabel != null && itemLabel.length() > 0 && !itemLabel.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, itemLabel);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShowUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUri();
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Replaces the refresh item's view with an indeterminate progress view. When the menu is not
     * built yet, the request is kept in shouldStartProgress for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            shouldStartProgress = false;
        } else {
            shouldStartProgress = true;
        }
    }

    /**
     * Restores the refresh item's normal view and drops any remembered request, so a menu built
     * later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        shouldStartProgress = false;
    }

    /**
     * Refreshes the title, time text and buttons from the service, but only while it holds this
     * screen's playlist; otherwise nothing changes. The title is written only when the cached
     * title view is null, which playItem and onStop arrange. While playing, the position updater
     * is posted to run one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingOurPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getCurrentPosition();
                // -1 means the service has no position to report, and it is shown as 0:00.
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.formatTime(seekPosition));
                } else {
                    setTimeText("0:00");
                }
                boolean isPlaying = audioService.isPlaying();
                if (isPlaying && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Publishes the screen's playlist as the manager's current playlist and asks the manager
     * service to save it to the same JSON file loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.action.SAVE", null,
                this, Radio103571_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103571_playlist.json");
        Radio103571_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker hears of the back press before the default handling finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the transport buttons and mode indicators by view id. Play hands this playlist to
     * the service and starts its play action at the playlist's current index, or 0 without a
     * playlist. Pause and stop only send the matching actions, and each of these needs the
     * service.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist the command goes to it. Otherwise only the
                // playlist's current index moves and the rows are redrawn, so the selection
                // changes without any playback.
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; any other mode goes back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
                RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;

                // The cycle runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a missing saved
                // value counted as OFF. valueOf throws if the stored name is not a RepeatMode
                // constant.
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
                }
            }
        }
    }

    /**
     * The item id carries the list position the menu was built for, and the group id selects the
     * action; adding listOffset turns the position into a playlist index. Groups 1 to 4 and 6
     * match the entries onCreateContextMenu adds, and the others cover playback, cache and reset
     * actions. An id of -1 and any unknown group go to the superclass; every handled group returns
     * true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int offset = item.getItemId();

        AudioItem audioItem;
        String title;
        Intent intent;
        if (offset != -1) {
            offset += listOffset;
            final int groupId = item.getGroupId();
            switch (groupId) {
                // Each sound action checks its flag again, as onCreateContextMenu does when it
                // adds the entry.
                case 1:
                    if (ringtoneAllowed) {
                        setItemAsSound(offset, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setItemAsSound(offset, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setItemAsSound(offset, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        // Shares only this row's label; if the label is empty, the app title
                        // inside listening_to is used instead.
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(offset);
                            String shareText = null;
                            if (audioItem != null) {
                                title = buildTrackLabel(audioItem);
                                shareText = title;
                                if (title.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(offset);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The chosen item is kept in trackInfoItem for onPrepareDialog, which
                            // starts the metadata lookup when dialog 3 is shown.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(offset);
                        // Only cacheable items that are not live streams are downloaded. With the
                        // cache service bound the call goes straight to it; otherwise a DOWNLOAD
                        // intent starts the service. Group 11 sets AUTOPLAY true and group 12
                        // false, and the third argument of the bound call follows the same choice.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                final Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(offset);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                final Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(offset);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the row from the start of playItem.
                case 14:
                    playItem(offset);
                    break;
                case 15:
                    playItem(offset);
                    break;
                case 16:
                    // Pause and stop act only when this row is the current track of the service's
                    // copy of this playlist.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        // When the row is the service's current track, that track is released, and
                        // its cached progress is reset to 0 if the cache is bound; the rows are
                        // redrawn either way. Any other row only has its progress reset, which
                        // needs the cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(offset), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(offset), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(offset);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deleting goes to the bound cache service, or through a DELETE
                                // intent when it is not bound.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                final Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen. It inflates the radio controls into the stub, wires the buttons, themes
     * the action bar and restores saved dialog and title state, then obtains the playlist. When
     * the playlist manager is idle, an expandable track set starts a load of the saved file, and
     * anything else is built directly from the resource arrays. When the manager is busy, its
     * result arrives by broadcast and only the spinner state is restored here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1, which is View.NO_ID, lets the inflated layout keep its own id.
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    int titleTextColor;
                    // A parse failure keeps the colour the layout already gives the title.
                    try {
                        titleTextColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(titleTextColor);
                    } catch (IllegalArgumentException e) {
                        // Use existing value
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean canNavigateUp = homeAsUpPolicy.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, canNavigateUp);
            ActionBarHelper.applyActionBarTheme(this, actionBar,
                    themeId);
        }

        ListView list = getListView();
        // Registering makes long presses on rows call onCreateContextMenu.
        registerForContextMenu(list);

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean getTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                // A saved item means a track info lookup was in progress before recreation.
                getTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once, before any playlist or service is available.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            shouldStartProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingServiceSync = false;

        if (!Radio103571_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103571_track_types, R.array.Radio103571_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 is 24 × 60 × 60 × 1000 milliseconds. When a track info dialog was
                // showing or loading, 0 is passed instead.
                final long maxAgeMillis;
                if (!showingTrackInfo && !getTrackInfo) {
                    // one day
                    maxAgeMillis = 86400000L;
                } else {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // The playlist is complete here, so the list is filled right away without a
                // manager round trip.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setPath("Radio103571/radio_playlist_472732_260045_103571")
                        .setTrackResources(this, R.array.Radio103571_track_files,
                                R.array.Radio103571_track_titles, R.array.Radio103571_track_descriptions,
                                R.array.Radio103571_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // On a fresh start the flags are recomputed from the resources; after recreation the
            // saved values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103571_track_types, R.array.Radio103571_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Brings back the spinner for an expansion already under way.
            if (Radio103571_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        AudioServiceHelper.initialize(this);

        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid row. It sets the item's title as header and adds a
     * track info entry, then ringtone, notification, alarm and share entries as their flags allow;
     * a ringtone entry also needs phone service. A null item gets the generic header and no track
     * info entry. Each entry's id is the raw list position, and onContextItemSelected turns it
     * back into an index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            CharSequence title = null;
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (hasPhoneService()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is an indeterminate progress dialog shown while track info is fetched, and
     * cancelling it cancels the task. Dialog 0 is the about dialog. Dialog 2 shows the fetched
     * details in a view kept in trackInfoView. onPrepareDialog fills or starts each of them every
     * time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        ProgressDialog progress;
        switch (id) {
            case 3:
                ProgressDialog pr = new ProgressDialog(this);
                progress = pr;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnDismiss(this));
                dialog = progress;
                break;
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
                        .setOnCancelListener(new ResetLoadingOnCancel(this))
                        .create();
                dialog = alert;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is removed unless sharing is enabled. The refresh item is looked up after
     * both menus are inflated. When a refresh action is wanted, a spinner request made earlier is
     * replayed now. Otherwise the item is removed and its reference cleared, so later progress
     * calls only set the flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (shouldStartProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending track info task and drops the references to the item, the service and the
     * frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * A tap plays that row at once, after listOffset turns its position into a playlist index.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playItem(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handlers set handled when they act. The shuffle items never do, and the repeat items only
     * with a playlist, so those fall through to ActionBarHelper and then the superclass after
     * applying the mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved before expanding, so the refreshList that follows
                // the expansion can restore it.
                savePosition();
                expandPlaylist();
                break;
            case R.id.share:
                handled = true;
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
        }
        return handled ? handled : ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);

        super.onPause();

        // Saving on every pause keeps the scroll position and current track even if the activity
        // is destroyed afterwards.
        savePosition();

        retainingConfig = false;
    }

    /**
     * For dialog 3, starts the lookup that fills the track info fields. A live stream's metadata
     * is fetched from its URI, an asset is read through an AssetFileDescriptor, and any other item
     * is read as a file. The running task is kept in trackInfoTask so cancelling or onDestroy can
     * stop it, and without an item an error runnable is posted instead. For dialog 2, each detail
     * row is shown only when its text is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        String title;
        TextView textView;
        switch (id) {
            case 3:
                final AudioItem infoItem = trackInfoItem;
                if (infoItem != null) {
                    if (infoItem.getTrackType().isLiveStream()) {
                        trackInfoItem = infoItem;
                        StreamMetadataListener streamListener = new Radio103571StreamInfoListener(this, infoItem);
                        StreamMetadataTask streamTask = new StreamMetadataTask(streamListener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{infoItem.getUri()});
                    } else {
                        trackInfoItem = infoItem;
                        TrackInfoListener metadataListener = new TrackInfoLoadedListener(this, infoItem);
                        if (infoItem.isAsset()) {
                            MetadataLoader assetTask = new MetadataLoader(metadataListener);
                            trackInfoTask = assetTask;
                            try {
                                String fileName = infoItem.getUri();
                                // Example: folder "music" and file "a.mp3" give "music/a.mp3"; a
                                // null or empty folder gives "a.mp3", as does a playlist that has
                                // not loaded yet.
                                String folder = playlist != null ? playlist.getAssetFolder() : null;
                                String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ClearMetadataRunnable(this, infoItem));
                                }
                            }
                        } else {
                            FileInfoTask fileTask = new FileInfoTask(metadataListener);
                            trackInfoTask = fileTask;
                            fileTask.execute(new String[]{infoItem.getUri()});
                        }
                    }
                } else if (uiHandler != null) {
                    uiHandler.post(new ShowTrackInfoErrorRunnable(this));
                }
                break;
            case 2:
                // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        title = trackInfoTitle;
                        if (title == null || title.length() <= 0) {
                            textView.setText(getString(R.string.track_has_no_title));
                        } else {
                            textView.setText(title);
                        }
                    }

                    // The heading, line and text views are shown or hidden together, so an empty
                    // field leaves no row behind; the same pattern repeats for each field below.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted to the ScrollView so it runs after the text has
                            // been laid out.
                            final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new ScrollToPositionRunnable3(this, scroller));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    /**
     * When the activity comes back from being stopped with an expandable playlist, the manager's
     * stored status decides what to reload. After an expansion the playlist is expanded again, and
     * after a save the file is loaded with the one-day limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Radio103571_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // one day
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it once.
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
        // Marks that state is being retained for a configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves, under the keys onCreate and onRestoreInstanceState read back, the list scroll state,
     * track info progress and fields, the spinner and refresh flags, and the status title. The
     * track info scroll offset is read from the live dialog only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", shouldStartProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start, binds the cache service, registers the three
     * receivers if they are not registered yet, then updates the display. That update does nothing
     * until the service is connected and holds this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // bindPending stops a second bind while the first is still being set up.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            final Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, and onStop unbinds it in the same way.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio103571$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio103571$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio103571$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding it, cancels the cache refresh, unbinds both services, unregisters the receivers
     * and forgets cached views so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio103571_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            // Both flags are reset together so the next onStart binds again.
            unbindService(serviceConnection);
            serviceBound = false;
            bindPending = false;
        }
        unbindService(cacheConnection);
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cleared views are found again lazily by setTrackTitle and the STATE_CHANGED handler.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
}
