/*
 * Shows a radio playlist as a list and drives a bound AudioService from it. onCreate builds a
 * fixed playlist from resource arrays or, for an expandable list, asks the playlist manager
 * service to load one. onStart binds the audio and cache services and registers three receivers
 * that write back into the package-visible fields, and onStop undoes all of it. Taps and menu
 * entries become intents to the audio, cache, ringtone and playlist services. Shuffle and repeat
 * choices persist in one shared preferences file, and track-info dialog state survives recreation
 * through the saved instance bundle.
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

/**
 * Implements OnClickListener so that the play, pause and stop buttons wired in onCreate share the
 * single onClick handler.
 */
public class Radio103630 extends SherlockListActivity
        implements View.OnClickListener
{

    /**
     * Order matters here. The controls stub is inflated before the buttons are looked up, and
     * saved state is read before the playlist decision uses showingTrackInfo. The playlist is then
     * either requested in the background or built and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps its layout id, and its children, such as the play
            // button and track title, stay findable from the activity.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView != null) {
                TextView title = (TextView) controlsView.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // If the colour string is rejected, the title keeps its layout colour.
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            } else {
                controlsStub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // themeId starts at -1, so the theme is resolved once per activity instance and then
        // reused by onStart and by the share fallback text.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeProvider.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        final View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // This is an ARGB colour with alpha 0x7f, so the frosting is about half transparent.
            background.setBackgroundColor(0x7f333333);
        }

        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            // These keys mirror the ones written in onSaveInstanceState. A pending track-info item
            // also counts as showing info.
            showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            if (pendingTrackItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restores the title shown before recreation; setTrackTitle stores it back in
            // statusText.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }

        // While this is false, refreshList skips its step that starts track 0.
        needsInitialScroll = false;

        // If the manager is idle, an expandable list is requested in the background and a fixed
        // one is built here. If the manager is busy, its result will arrive as a broadcast, so
        // only the flags and the spinner are set.
        if (!Radio103630_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio103630_track_types,
                    R.array.Radio103630_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 24*60*60*1000 = 86,400,000 ms. It is 0 when track info was
                // being shown or fetched before recreation.
                requestPlaylistLoad((!showingTrackInfo && !showTrackInfo) ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio103630/radio_playlist_472732_260045_103630")
                        .setTrackResources(this,
                                R.array.Radio103630_track_files,
                                R.array.Radio103630_track_titles,
                                R.array.Radio103630_track_descriptions,
                                R.array.Radio103630_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                refreshList(lv);
            }
        } else {
            // On recreation the flags already came from the bundle, so they are recomputed only on
            // a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio103630_track_types,
                        R.array.Radio103630_track_files);
                // onCreateOptionsMenu keeps the refresh item only when this is true.
                needRefreshAction = playlistExpandable;
            }
            if (Radio103630_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // The hardware volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        AudioServiceHelper.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

    }

    /**
     * Builds the text for one item. It takes the title, adds whichever of artist, album and year
     * are non-empty in parentheses, and appends the URI when the item asks for it; with no title
     * it uses the URI alone. For title Song, artist Band, no album and year 1999, the inner text
     * is Song (Band, 1999). A null item, or one with neither title nor URI, gives an empty inner
     * text, and the result always passes through the listening_to format string.
     */
    private String formatTrackTitle(AudioItem audioItem)
    {
        String result = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                result = title;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                if (audioItem.shouldShowUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    result = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Hands one track to SetRingtoneService after these checks, in order: external storage is
     * mounted, a playlist exists, the position is valid and holds an item, and the item is not a
     * live stream. A ringtone, as opposed to a notification or alarm sound, is set only on a
     * device with a phone radio. Each failed check shows a long toast instead. type must be one of
     * the three RingtoneManager types, because getRingtoneTypeLabel throws for any other.
     */
    private void setAsRingtone(int position, int type)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Cancels any running track-info task, allowing interruption, and drops the pending item and
     * the service reference. It also clears the artwork drawables so the view no longer holds
     * them.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    /**
     * Asks the playlist manager to load the list from Radio103630_playlist.json, passing maxAge as
     * MAX_AGE_MILLISECS. The result arrives at the playlist receiver as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long maxAge)
    {
        Intent intent = new Intent(
                "net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.LOAD",
                null, this, Radio103630_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                "Radio103630_playlist.json");
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * The first call creates the adapter, and later calls only swap its playlist, so the adapter
     * set here must stay a PlaylistAdapter. The scroll position then comes back from this
     * activity's own preferences, as written by savePlaybackState, defaulting to row 0 at offset
     * 0.
     */
    void refreshList(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103630));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // && binds before ||, so track 0 starts when the service is stopped, or when it is
            // paused on a different list. The flag is then cleared, so this happens at most once
            // each time it is set.
            if (needsInitialScroll && playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                boolean isServicePlaylist = playlist.isSamePlaylist(audioServicePlaylist);
                if (audioService.isStopped()
                        || audioService.isPaused() && !isServicePlaylist) {
                    playTrack(0);
                }
                needsInitialScroll = false;
            }
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the current toast instead of
     * queueing another. Null or empty messages are dropped.
     */
    private void showToast(String message)
    {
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
     * Writes the mode to the activity's playlist, to the service's playlist when a service is
     * bound (the two may be distinct objects), and to the PLAYLIST_MODE preference that
     * getPlaylistMode reads first. commit writes synchronously. Menu callers pass a null message,
     * so only the on-screen toggle shows a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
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
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, but the service gets the mode directly. The
     * name is stored under REPEAT_MODE, which the repeat toggle in onClick reads to pick the next
     * mode.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button shows only when playing is true and the service is on this activity's list;
     * otherwise the play button shows. For example, a service playing another list with playing
     * true still shows play here. Buttons whose fields are null are looked up again.
     */
    void updatePlayButtons(boolean playing)
    {
        boolean displayPause = playing && isServicePlayingList();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (displayPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (displayPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the chosen row as current. Then, only if the service is bound, it gives the service
     * this playlist and starts that index with auto-resume off. The item comes from the list
     * adapter, so refreshList must have set one first. Clearing titleView makes updateNowPlaying
     * fetch the title again, because it only sets the title when that field is null.
     */
    void playTrack(int position)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setAutoResume(false);
                Intent start = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                start.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
                startService(start);
                titleView = null;
                // When not yet connected, the service is bound with the same start intent; the
                // now-playing display is refreshed directly only when already connected.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(start, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    void setTimeText(String text)
    {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track if it is the same list.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a bound service or a new list. When the service has no list, the
        // new one is simply handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // The playlist receiver has already set the activity's playlist field to
                // newPlaylist, so this branch runs when the service still holds a different
                // object. If that object is a different list altogether, the service is left
                // untouched.
                if (!audioServicePlaylist.isSameInstance(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is reused only if it is set and still points at
                    // the item being played. Otherwise the playing item is looked up in the new
                    // list, first by item and then by URI. For example, if old index 3 holds the
                    // playing item, 3 is kept; if it holds something else and the playing item
                    // sits at 5 in the new list, 5 is used.
                    int currentTrackPos = audioServicePlaylist.getCurrentIndex();
                    if (currentTrackPos == -1
                            || !AudioItem.isSameItem(audioServicePlaylist.getItem(currentTrackPos),
                            audioService.getCurrentItem())) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            currentTrackPos = newPlaylist.indexOfItem(nowPlaying);
                            if (currentTrackPos == -1) {
                                currentTrackPos = newPlaylist.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            currentTrackPos = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own current index
                    // in place.
                    if (newPlaylist.isValidIndex(currentTrackPos)) {
                        newPlaylist.setCurrentIndex(currentTrackPos);
                    }
                }
                // The player state is copied whenever the service had a list, including when that
                // list is the same object.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Checks the file system on every call. The result is false when the cache service isn't bound
     * or the URI is null or empty.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Play hands the activity's playlist to the service and starts at its current index (0 with no
     * playlist), passing PLAYER_TYPE 3 as onStart does. Pause and stop just send the service's
     * actions. Previous and next go to the service when it is playing this list; otherwise they
     * only move this list's current index and redraw the rows.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent start = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int track = 0;
                    if (playlist != null) {
                        track = playlist.getCurrentIndex();
                    }
                    start.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", track);
                    start.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                    startService(start);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isServicePlayingList()) {
                    Intent intent = new Intent(audioService.getRewindAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingList()) {
                    Intent intent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL, not only SHUFFLE, switches back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
                // valueOf throws if the stored name isn't a RepeatMode constant. The cycle runs
                // OFF, ONE_TRACK, ALL_TRACKS, OFF, so with nothing stored the first tap turns on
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
     * Callers pass only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type)
    {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * statusText is stored even when the title view can't be found, because the receivers compare
     * it with the no-track text and onSaveInstanceState saves it.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Starts a full rebuild. A playlist built without track resources, carrying this activity's
     * path and modes, becomes the manager's static current playlist. The EXPAND intent carries the
     * track array resource ids, the JSON file name and a request to save afterwards. The spinner
     * then shows until the playlist receiver gets PLAYLIST_EXPANDED or ERROR_EXPANDING. If the
     * builder returns null, a toast shows and the list is redrawn from the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103630_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio103630/radio_playlist_472732_260045_103630")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio103630_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103630_track_files);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103630_track_titles);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103630_track_descriptions);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103630_track_types);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                    "Radio103630_playlist.json");
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);
        }
    }

    final PlaylistMode getPlaylistMode()
    {
        // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws if the stored name isn't a PlaylistMode constant.
        PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
        // Without a stored mode, the activity's list is asked first, then the service, and
        // SEQUENTIAL is the final default.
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
     * Records the first visible row and its top edge in pixels, which refreshList passes back to
     * setSelectionFromTop. With row 5 first and scrolled 20 px past its top, this stores listIndex
     * 5 and listTop -20; with no row on screen, top is 0. When a playlist exists, its player state
     * and current index are stored alongside.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * A list state parked by onRestoreInstanceState or onSaveInstanceState is applied once here
     * and then dropped.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * The audio bind is skipped while connected or while a bind is already pending, and
     * bindRequested is reset only in onStop. The cache service is bound on every start, matching
     * the unconditional unbind in onStop. Each receiver is created only when its field is null,
     * which onStop restores, so each is registered once per start.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.updateTheme(
                getSupportActionBar(), themeId);

        playMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent start = new Intent(
                    "net.mivorio.dev260045.app472732.audio.action.START",
                    null, this, AudioService.class);
            start.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            bindService(start, audioConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        if (audioReceiver == null) {
            // These actions are the ones the audio receiver's onReceive tests for.
            IntentFilter audioFilter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103630$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103630$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103630$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Brings the controls up to date once; later changes come through the receivers registered
        // above.
        updateNowPlaying();
    }

    /**
     * Only expandable lists react here. An EXPANDED status triggers another expansion, and a SAVED
     * status a load with a maximum age of 86,400,000 ms, computed in int (which it fits) and
     * widened to long. Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus statusResult = Radio103630_PlaylistManager.readStatus(this);
            if (statusResult == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (statusResult == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Clearing progressPending as well keeps a later onCreateOptionsMenu from restarting the
     * spinner.
     */
    final void hideRefreshing()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Does nothing unless the service is bound and playing this activity's list. The title is
     * fetched only when titleView is null, as after playTrack or onStop, and a position of -1
     * shows 0:00. While playing, positionUpdater is posted to run one second later on the time
     * view.
     */
    final void updateNowPlaying()
    {
        if (audioService != null) {
            if (isServicePlayingList()) {
                if (audioService.hasCurrentTrack()) {
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.formatTime(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() && timeView != null) {
                        timeView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Scroll and playback state are saved on every pause, so refreshList can restore the scroll on
     * its next run.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Most receiver work is gated on this. Both the service and a playlist must exist, and the
     * service's list must match by isSamePlaylist, not necessarily be the same object.
     */
    final boolean isServicePlayingList()
    {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The playlist reaches the manager through its static current playlist, set before the SAVE
     * intent, which carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(
                "net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.SAVE",
                null, this, Radio103630_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
                "Radio103630_playlist.json");
        Radio103630_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Undoes onStart step by step. The audio service is unbound only when connected, and both
     * flags are reset so the next onStart binds again. The cache service is unbound
     * unconditionally, matching its unconditional bind, and receivers are unregistered and nulled
     * so onStart registers fresh ones. An expandable list is saved unless the manager is already
     * saving or expanding, and the cached title and seek bar views are dropped so they are looked
     * up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio103630_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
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
        titleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityTracker.onActivityStopped(this);
    }

    /**
     * Item ids carry the raw row position and group ids the action, which onContextItemSelected
     * decodes after adding listOffset back. Entries appear only for a valid playlist index. With
     * the initial flag values, the ringtone, notification and alarm entries stay off, so only info
     * and share are added; the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(MENU_GROUP_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhone()) {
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

    /**
     * An item id of -1 goes straight to the superclass. Otherwise the row becomes a playlist
     * position and the group picks the action. Unknown groups also go to the superclass, and every
     * handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            int menuGroup = item.getGroupId();
            switch (menuGroup) {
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
                // The item is kept in pendingTrackItem and the progress dialog is shown;
                // onPrepareDialog for that dialog starts the actual metadata load.
                case MENU_GROUP_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case MENU_GROUP_SHARE: {
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String trackTitle = formatTrackTitle(audioItem);
                                // Falls back to the app title when the formatted title is empty.
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Only cacheable items that aren't live streams are downloaded. A bound cache
                // service is called directly. Without one, the request goes as a DOWNLOAD intent,
                // with AUTOPLAY true here and false in the plain download group below.
                case MENU_GROUP_DOWNLOAD_AUDIO_FILE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(audioItem.getUri(),
                                                false, true);
                                    } else {
                                        Intent getFileIntent = new Intent(
                                                "net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        getFileIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                                audioItem.getUri());
                                        getFileIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY",
                                                true);
                                        startService(getFileIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case MENU_GROUP_DOWNLOAD_FILE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(audioItem.getUri(),
                                                false, false);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                                audioItem.getUri());
                                        downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY",
                                                false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs a bound cache service; there is no intent route for it.
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case MENU_GROUP_PLAY_TRACK:
                    playTrack(position);
                    break;
                case MENU_GROUP_PLAY_NEXT_TRACK:
                    playTrack(position);
                    break;
                // Acts only on the service's current track of this list, and sends the service's
                // pause action.
                case MENU_GROUP_STOP_PLAY_NEXT_TRACK:
                    if (audioService != null && playlist != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean serviceIsPlayingList = playlist.isSamePlaylist(audioServicePlaylist);
                        if (serviceIsPlayingList && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent playNextIntent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(playNextIntent);
                        }
                    }
                    break;
                case MENU_GROUP_STOP_TRACK:
                    if (audioService != null && playlist != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean serviceIsPlayingList = playlist.isSamePlaylist(audioServicePlaylist);
                        if (serviceIsPlayingList && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent stopTrackIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(stopTrackIntent);
                        }
                    }
                    break;
                // A row that is the service's current track is released and, with a bound cache
                // service, has its progress reset to 0. Any other row is only reset, and only when
                // the cache service is bound. The rows redraw when either happened.
                case MENU_GROUP_MARK_TRACK_AS_UNHEARD:
                    if (audioService != null && playlist != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean serviceIsPlayingList = playlist.isSamePlaylist(audioServicePlaylist);
                        boolean updated = false;
                        if (serviceIsPlayingList && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.releaseCurrentTrack();
                            if (cacheService != null) {
                                String trackUri = playlist.getItemUri(position);
                                cacheService.setProgress(trackUri, 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            String trackUri = playlist.getItemUri(position);
                            cacheService.setProgress(trackUri, 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes through the bound cache service, or with a DELETE intent when it isn't
                // bound.
                case MENU_GROUP_DELETE_DOWNLOADED_AUDIO_FILE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteFileIntent = new Intent(
                                        "net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteFileIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(deleteFileIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * The share provider is set up only when shareProviderEnabled, which starts false; otherwise
     * the share item is removed. The refresh item exists only after this runs, so a spinner
     * requested earlier through progressPending is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)
                        shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the radio menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shuffle items change the mode but report unhandled, so ActionBarHelper and then the
     * superclass still see them. Repeat items need a playlist, and without one they fall through
     * the same way. Refresh saves the scroll position before the rebuild starts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.refresh) {
            savePlaybackState();
            expandPlaylist();
        } else if (id == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
            handled = false;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Treats the device as a phone unless the telephony manager exists and reports no phone type.
     */
    private boolean isPhone()
    {
        boolean result = true;
        TelephonyManager tm =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return  result;
    }

    /**
     * Prefers the service's now-playing text, skipped when it equals the no-track string, plus the
     * item's URI when it should be shown. Without a current service track, it uses the activity's
     * current item, and if everything is empty, the app title. For example, now-playing text Jazz
     * FM with no URI shown gives listening_to formatted with Jazz FM.
     */
    private Intent createShareIntent()
    {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String playingText = audioService.getNowPlayingText();
            if (playingText != null && playingText.length() > 0) {
                if (!playingText.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, playingText);
                }
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShowUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = formatTrackTitle(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Positions that are negative after adding listOffset are ignored; the superclass is still
     * notified.
     */
    @Override
    protected void onListItemClick(ListView listView, View itemView,
                                   int position, long itemId)
    {
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(listView, itemView, position, itemId);
    }

    /**
     * These are managed dialogs: each id is created once and reused, while onPrepareDialog runs
     * before every show. Id 0 is the about dialog. The track info dialog keeps its inflated view
     * in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_GET_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener2(this))
                        .setOnCancelListener(
                                new DialogCancelListener3(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new TaskCancelListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Parks the list state for onResume to apply.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the instance is being kept across a configuration change; onPause clears the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Keys here match those read back in onCreate and onRestoreInstanceState. The track-info
        // scroll offset is written only while the info dialog is showing; otherwise onCreate reads
        // back 0.
        super.onSaveInstanceState(savedInstanceState);

        // The list state is also kept in the field, so onResume applies it if the activity resumes
        // without being recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                    pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription",
                trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * For the info dialog, the view is filled only while showingTrackInfo. The title falls back to
     * a no-title string. Each of artist, album, year, shoutcast and description shows its heading,
     * line and text only when non-empty, and hides all three otherwise. For the progress dialog,
     * it starts the metadata task suited to the pending item and keeps it in infoTask so onDestroy
     * can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_GET_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                View view;
                TextView textView;
                view = trackInfoView
                        .findViewById(R.id.title_text);
                if (view != null) {
                    textView = (TextView) view;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // post runs ScrollRunnable later on the UI thread instead of during
                            // this setup.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                // Live streams are queried by URI, assets through a file descriptor from the asset
                // manager, and other items by URI through FileInfoTask.
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingTrackItem = audioItem;
                    MetadataLoadListener listener = new MetadataLoadListener(this, audioItem);
                    StreamMetadataTask task = new StreamMetadataTask(listener);
                    infoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingTrackItem = audioItem;
                    TrackDetailsListener listener = new TrackDetailsListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoader task = new MetadataLoader(listener);
                        infoTask = task;
                        try {
                            String assetPath = audioItem.getUri();
                            // The asset path gets the playlist's asset folder prefixed when one is
                            // set; folder audio and URI a.mp3 give audio/a.mp3.
                            String folder = playlist != null ? playlist.getAssetFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + '/' + assetPath;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            Handler handler = this.handler;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable3(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // With no pending item, UnableToGetInfoRunnable is posted to the handler instead
                // of being run inline.
                Handler handler = this.handler;
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    /**
     * When the menu hasn't been built yet there is no refresh item, so the request is remembered
     * in progressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshing()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; 0 is taken by the about
     * dialog.
     */
    private static final int DIALOG_GET_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. The group selects the action in onContextItemSelected, while the
     * item id carries the row.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AUDIO_FILE = 11;
    private static final int MENU_GROUP_DOWNLOAD_FILE = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_NEXT_TRACK = 15;
    private static final int MENU_GROUP_STOP_PLAY_NEXT_TRACK = 16;
    private static final int MENU_GROUP_STOP_TRACK = 17;
    private static final int MENU_GROUP_MARK_TRACK_AS_UNHEARD = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOADED_AUDIO_FILE = 19;


    /**
     * Static, so one policy object serves every instance.
     */
    private static HomeAsUpPolicy themeProvider = new HomeAsUpPolicy();

    private static boolean gateEnabled = true;

    /**
     * The playlist receiver replaces this when a load or expansion finishes.
     */
    Playlist playlist;
    private boolean retainingConfig;
    private Parcelable listState;
    /**
     * Checked for null before nearly every use; onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Together with bindRequested, this keeps onStart from binding twice; onStop resets both.
     */
    boolean serviceConnected = false;
    private Radio103630$PlaylistManagerReceiver playlistReceiver;
    private Radio103630$AudioServiceReceiver audioReceiver;
    private Radio103630$SetRingtoneReceiver ringtoneReceiver;
    private ServiceConnection audioConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * The text last passed to setTrackTitle, saved across recreation.
     */
    String statusText;
    private boolean bindRequested = false;
    private Toast toast = null;
    TextView timeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    private TextView titleView;
    private ImageView artworkView;
    PlaybackMode playMode = PlaybackMode.STREAM;
    boolean needsInitialScroll;
    /**
     * -1 means not yet resolved; onCreate fills it once.
     */
    int themeId = -1;
    /**
     * Added to list rows to get playlist positions; nothing in the class assigns it, so it stays
     * 0.
     */
    private int listOffset;
    private boolean playlistExpandable;
    private PlaylistCacheSyncTask loadTask;
    PlaylistLoadTask listTask;
    /**
     * Blinks the time while paused; the receivers start and stop it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable5(this));
    /**
     * Posted by updateNowPlaying to run one second after an update while playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable6(this);
    private View trackInfoView;
    boolean showingTrackInfo;
    TrackInfoTask infoTask;
    /**
     * The item whose info is being fetched. It is kept across recreation, and a restored one makes
     * onCreate request the playlist with maximum age 0.
     */
    AudioItem pendingTrackItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int scrollY;
    private MenuItem refreshItem;
    /**
     * True when the spinner was requested before the refresh item existed.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;
    boolean timeHidden = false;
    /**
     * Created on the thread that builds the activity, the UI thread, so posted runnables run
     * there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

}
