/*
 * Shows a radio playlist and controls playback through a bound AudioService and caching through a
 * bound AudioCacheService. It learns about changes from the services and from
 * Radio103528_PlaylistManager through the three receiver classes. onCreate either builds the
 * playlist directly from resource arrays or asks the manager to load or expand it, and the results
 * come back as broadcasts. onStart binds the services and registers the receivers; onStop saves
 * the playlist, unbinds and unregisters. Fields such as playlist, audioService, seekBar and
 * statusText are package-visible, so receivers and helper classes read and change them. Playlist
 * and repeat modes persist in a shared preferences file; the list scroll position persists in the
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

/** Radio103528 activity */
public class Radio103528 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Static, so every instance shares it. onCreate asks it whether the action bar should use
   * home-as-up.
   */
  private static HomeAsUpPolicy sStyleHelper = new HomeAsUpPolicy();

  private static boolean sAutoStart = true;

  /**
   * The playlist being shown. It stays null until onCreate builds it or a manager broadcast
   * delivers it, which is why almost every method checks it.
   */
  Playlist playlist;
  /**
   * Taken from the bundle in onRestoreInstanceState, applied once in onResume, then cleared.
   */
  private Parcelable listState;
  /**
   * When true, the next updatePlaylistView call with a bound service may start track 0, and it
   * then resets the flag.
   */
  boolean needsPlaylistSync;
  /**
   * Chooses between the manager load/expand path and the direct build. It also decides whether
   * onStop saves and whether onRestart reloads.
   */
  private boolean playlistExpandable;

  /**
   * Main-thread handler, used to post track-info results and error toasts.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded at the end of onCreate; -1 until then.
   */
  private int rotation = -1;
  /**
   * Non-null only when onCreateOptionsMenu kept the refresh item. It is the item that receives the
   * progress action view.
   */
  private MenuItem refreshMenuItem;
  /**
   * -1 means no theme resolved yet; onCreate fills it from ActionBarHelper.
   */
  int themeId = -1;
  /**
   * onStart overwrites this from PodcastPreferences each time.
   */
  PlaybackMode sourceType = PlaybackMode.STREAM;
  /**
   * Keeps the refresh item in the options menu. It is saved and restored through the bundle.
   */
  private boolean needRefreshAction;
  /**
   * Records a request to show refresh progress that arrived before refreshMenuItem existed.
   * onCreateOptionsMenu honours it later.
   */
  private boolean refreshPending;

  // Dynamic view members
  private ImageView backgroundView;
  /**
   * The control views are looked up lazily with findViewById and cached here.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private TextView trackTitleView;
  /**
   * Package-visible so the receiver can update it. onStop sets it to null, and later users look it
   * up again.
   */
  SeekBar seekBar;
  TextView timeCurrentView;

  // Playlist members
  private int listOffset;

  // Dialog members
  // - Track info dialog
  private View trackInfoView;
  /**
   * True while the track info dialog (id 2) is open. onPrepareDialog fills the dialog only when
   * this is true, and the value survives recreation through the bundle.
   */
  boolean showingTrackInfo;
  /**
   * Scroll offset of the track info dialog. onSaveInstanceState captures it and prepareTrackInfo
   * resets it to 0.
   */
  int trackInfoScrollY;
  // - Transient track info members
  AudioItem pendingTrackItem;
  /**
   * The metadata loader started for dialog 3. onDestroy cancels it.
   */
  TrackInfoTask trackInfoLoader;
  // - Transient track info cached metadata
  String trackInfoTitle;
  /**
   * These cached metadata strings are read by onPrepareDialog to fill dialog 2, and they are
   * carried across recreation by the bundle.
   */
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  PlaylistLoadTask ringtoneTask;
  /**
   * Holds the CacheStateRefreshTask started by startCacheSync. A new sync or onStop cancels it.
   */
  private CacheStateRefreshTask trackInfoTask;
  /**
   * A single Toast reused by showToast, so a new message replaces the visible one instead of
   * queuing behind it.
   */
  private Toast toast = null;
  /**
   * The last text passed to setTrackTitle. It is saved in the bundle and compared against no_track
   * by the receiver.
   */
  String statusText;
  /**
   * Set while a bindService call is outstanding, so that onStart and playTrack do not bind twice.
   * onStop clears it.
   */
  private boolean bindingPending = false;

  boolean timeHidden = false;

  // Enable flags
  private boolean ringtoneEnabled = false;
  /**
   * These flags gate both the entries added in onCreateContextMenu and the matching branches of
   * onContextItemSelected. sharingEnabled instead controls the share item in the action bar.
   */
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean sharingEnabled = false;

  // Service members
  AudioService audioService;
  AudioCacheService audioCacheService;
  /**
   * Cleared in onStop after unbinding. Together with bindingPending it decides whether onStart
   * binds.
   */
  boolean serviceBound = false;
  /**
   * Holds the boolean returned by bindService, so onStop unbinds only a binding that was accepted.
   */
  boolean audioCacheBound;
  // - AudioService broadcast receiver
  private Radio103528$AudioServiceReceiver audioServiceReceiver;
  // - PlaylistManager broadcast receiver
  private Radio103528$PlaylistManagerReceiver playlistManagerReceiver;
  // - SetRingtoneService broadcast receiver
  private Radio103528$SetRingtoneReceiver ringtoneReceiver;
  /**
   * Set true in onRetainNonConfigurationInstance and back to false in onPause.
   */
  private boolean retainingInstance;

  /**
   * Each connection is built with this activity, so these connections can reach its fields.
   */
  private ServiceConnection audioServiceConnection = new Radio103528AudioServiceConnection(this);
  private ServiceConnection audioCacheConnection = new Radio103528AudioCacheConnection(this);

  /**
   * Drives the blinking time label that the receiver starts on Paused and stops on Preparing,
   * Playing and Stopped.
   */
  ProgressTimer progressHelper = new ProgressTimer(new ProgressTickListener(this));
  /**
   * Posted on timeCurrentView one second after refreshPlaybackState sees the service playing.
   */
  Runnable progressUpdater = new Radio103528ProgressUpdateRunnable(this);

  /**
   * Builds the share label "title (album, artist, year)" from only the non-empty parts, then wraps
   * it in the listening_to string. For example, title "Song", no album, artist "Band" and year
   * "1999" give "Song (Band, 1999)". A null item still passes an empty string through getString,
   * so the result always carries the format's fixed text.
   */
  private String buildTrackLabel(AudioItem item)
  {
    String result = "";

    if (item != null)
    {
      result = item.getTitle();

      if ((result != null) && (result.length() > 0))
      {
        String alb = item.getAlbum();
        String art = item.getArtist();
        String year = item.getYear();

        boolean hasAlb = ((alb != null) && (alb.length() > 0));
        boolean hasArt = ((art != null) && (art.length() > 0));
        boolean hasYear = ((year != null) && (year.length() > 0));

        if (hasAlb || hasArt || hasYear)
        {
          result += " (";

          if (hasAlb)
          {
            result += alb;
            if (hasArt)
              result += ", " + art;
            if (hasYear)
              result += ", " + year;
          }
          else if (hasArt)
          {
            result += art;
            if (hasYear)
              result += ", " + year;
          }
          else if (hasYear)
            result += year;

          result += ")";
        }
        // The URI is appended, separated by a space, only for items with a title that ask for it.
        if (item.shouldShowUri())
        {
          if (result.length() > 0) result += " ";
          result += item.getUri();
        }
      }
      else
      {
        // An item without a title is labelled by its URI alone, and album, artist and year are
        // skipped.
        String uri = item.getUri();

        if ((uri != null) && (uri.length() > 0))
          result = item.getUri();
        else
          result = "";
      }
    }
    return getString(R.string.listening_to, result);
  }

  /**
   * Checks, in order, that external storage is mounted, that a playlist exists, that the index is
   * valid, that the track is not a live stream, and that a ringtone request has telephony. The
   * first failed check shows a toast and stops. On success the item, the asset folder and the
   * sound type go to SetRingtoneService, whose answer arrives at SetRingtoneReceiver.
   */
  private void setAsSound(int position, int type)
  {
	// See if media mounted.
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      // getSoundTypeName accepts only the three RingtoneManager types that onContextItemSelected
      // passes in.
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
      return;
    }

    // Check if playlist exists.
    if (playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }

    // Get audio item from which to create sound.
    AudioItem item = null;

    if (playlist.isValidIndex(position))
      item = playlist.getItem(position);
    if (item == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }

    if (item.getTrackType().isLiveStream())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
    // A ringtone can only be set on a phone with telephony.
    else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
    {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    }
    else
    {
      // Create Intent to set ringtone in background.
      Intent intent = new Intent(this, SetRingtoneService.class);

      intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
      intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
      intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
      startService(intent);
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON file, accepting it only within
   * maxAgeInMillisecs. onCreate passes 86400000 (one day) or 0. The outcome arrives as
   * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
   */
  private void loadPlaylist(long maxAgeInMillisecs)
  {
    Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.LOAD", null, this, Radio103528_PlaylistManager.class);

    intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103528_playlist.json");
    intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
    startService(intent);
  }

  /**
   * Attaches an adapter on first use and otherwise swaps the playlist into the existing one. It
   * then restores the scroll position saved by saveListPosition. If a sync was requested and a
   * service is bound, it may start the first track.
   */
  void updatePlaylistView(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103528);

        setListAdapter(adapter);
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

        if (adapter != null)
          adapter.setPlaylist(playlist);
      }

      // Restore previous list position.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

      if (prefs != null)
      {
        // Without saved values, both keys default to 0, which scrolls to the top row.
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);

        getListView().setSelectionFromTop(index, top);
      }

      // Check for needs playlist sync.
      // If so, start playing first track.
      if (needsPlaylistSync && (playlist != null) && (audioService != null))
      {
        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        // For example, if the service is active on another playlist, isPlayingPlaylist is false
        // and track 0 starts. If the service is active on this playlist, nothing restarts. An idle
        // service always starts track 0.
        if (audioService.isIdle() || (audioService.isActive() && !isPlayingPlaylist))
          playTrack(0);

        // Cleared whether or not playback started, so one request syncs at most once.
        needsPlaylistSync = false;
      }
    }
  }

  /**
   * Null or empty text is ignored. Otherwise the shared toast gets the new text and is shown
   * again.
   */
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null)
      {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * The mode goes to both the local playlist and the service's playlist, which may be separate
   * instances. It is then stored under PLAYLIST_MODE, which getPlaylistMode reads before anything
   * else.
   */
  private void setPlaylistMode(PlaylistMode mode, String toastText)
  {
    if (playlist != null)
      playlist.setPlaylistMode(mode);

    Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

    if (servicePlaylist != null)
      servicePlaylist.setPlaylistMode(mode);

    SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so a getPlaylistMode call right after this sees the new
        // value.
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0))
      showToast(toastText);
  }

  /**
   * Applies the repeat mode to the service and to the local playlist. It stores the mode under
   * REPEAT_MODE, which is the value the repeat toggle in onClick steps from.
   */
  private void setRepeatMode(RepeatMode repeat, String toastText)
  {
    if (audioService != null)
      audioService.setRepeatMode(repeat);
    if (playlist != null)
      playlist.setRepeatMode(repeat);

    SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeat.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0))
      showToast(toastText);
  }

  /**
   * The pause button is shown only when playback is on and the service plays this playlist;
   * otherwise the play button is shown. When both views exist, exactly one of them is visible.
   */
  void updatePlayPauseVisibility(boolean isPlaying)
  {
    boolean playingPlaylist = isPlaying && isPlayingPlaylist();

    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null)
    {
      if (playingPlaylist)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
    {
      if (playingPlaylist)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  /** Check whether the audio cache holds a file for the given URI. */
  boolean isTrackCached(String uri)
  {
    // False without a bound cache service or with an empty URI. Otherwise the check is whether a
    // file exists at the path the cache service maps the URI to.
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
      && new File(audioCacheService.getPath(uri)).exists();
  }

  void setTimeText(String timeText)
  {
    // Looked up lazily because onCreate does not cache this view.
    if (timeCurrentView == null)
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(timeText);
  }

  /**
   * The track info callbacks call this once dialog 3 is gone: the finished or cancelled loader and
   * its item are dropped, so a saved state does not start the load again.
   */
  void clearTrackInfo()
  {
    trackInfoLoader = null;
    pendingTrackItem = null;
  }

  /** A newly filled track info dialog opens at its top. */
  void prepareTrackInfo()
  {
    trackInfoScrollY = 0;
  }

  /** Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
  void startCacheSync()
  {
    // The previous sync is cancelled first, so only one refresh runs at a time. The task gets its
    // activity reference before execute starts it.
    if (trackInfoTask != null)
      trackInfoTask.cancel(true);
    trackInfoTask = new CacheStateRefreshTask();
    trackInfoTask.radio = this;
    trackInfoTask.execute();
  }

  /**
   * Makes position the playlist's current index, hands the playlist to the service with
   * auto-resume off, and sends the play action with the track index. The adapter must already be
   * set, because the item is read from it at the same position.
   */
  void playTrack(int position)
  {
    // Tell playlist to go to position.
    if (playlist != null)
      playlist.setCurrentIndex(position);

    // Get item at position.
    AudioItem item = (AudioItem) getListAdapter().getItem(position);

    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.notifyPlaylistChanged();
      audioService.setAutoResume(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

      intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
      
      startService(intent);

      // Reset track title view.
      trackTitleView = null;

      // If not bound, bind to audio service.
      // Otherwise, refresh playback state.
      if (!serviceBound)
      {
        bindingPending = true;

        // The play intent is reused for binding. bindingPending stops onStart from issuing a
        // second bind.
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else
        refreshPlaybackState();
    }
  }

  /** Hand the given playlist to the audio service, keeping the service's current track where possible. */
  void syncServicePlaylist(Playlist newPlaylist)
  {
    // Replaces the service's playlist with newPlaylist and carries over the playing track's index
    // and the player state. It gives up when the service holds a different instance that
    // isSamePlaylist rejects. With no service or a null newPlaylist, nothing changes.
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist currentPlaylist = audioService.getPlaylist();

      if (currentPlaylist != null)
      {
        if (!currentPlaylist.isSameInstance(playlist))
        {
          // A service playing an unrelated playlist is left untouched: the method returns before
          // setPlaylist.
          if (!currentPlaylist.isSamePlaylist(newPlaylist))
            return;

          // Save current track index.
          int currentTrackIndex = currentPlaylist.getCurrentIndex();
          // See if current track should be transferred.
          boolean preserveCurrentTrack = (currentTrackIndex != -1) && AudioItem.isSameItem(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem());

          if (!preserveCurrentTrack)
          {
            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null)
            {
              currentTrackIndex = newPlaylist.indexOfItem(currentItem);
              if (currentTrackIndex == -1)
                currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
              currentTrackIndex = -1;
          }
          // A lookup that found nothing (-1) fails this check, so newPlaylist keeps its own
          // current index.
          if (newPlaylist.isValidIndex(currentTrackIndex))
            newPlaylist.setCurrentIndex(currentTrackIndex);
        }
        // The player state is copied whenever the service had a playlist, including the
        // same-instance case that skips the index transfer.
        newPlaylist.setPlayerState(audioService.getState());
      }
      // When the service had no playlist, newPlaylist is handed over unchanged.
      audioService.setPlaylist(newPlaylist);
      audioService.notifyPlaylistChanged();
    }
  }

  private boolean hasTelephony()
  {
    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    // Counts as telephony unless the manager exists and reports PHONE_TYPE_NONE, so a missing
    // TelephonyManager is treated as a phone.
    return ((manager == null) || (TelephonyManager.PHONE_TYPE_NONE != manager.getPhoneType()));
  }

  void setTrackTitle(String trackTitle)
  {
    // Stored even when the view is missing, so onSaveInstanceState can keep it.
    statusText = trackTitle;

    // Get track title view if not already set.
    if (trackTitleView == null)
      trackTitleView = (TextView) findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(trackTitle);
  }

  private String getSoundTypeName(int type)
  {
    String result;

    // Maps the three RingtoneManager sound types to display strings; any other value throws
    // IllegalArgumentException.
    switch (type)
    {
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

  /** Expand the playlist in the background. */
  final void expandPlaylist()
  {
    // Builds a base playlist for the asset path and publishes it through setCurrentPlaylist. It
    // then asks the manager to expand it from the four resource arrays and save it to the same
    // JSON file. The receiver reads the result back with getCurrentPlaylist when PLAYLIST_EXPANDED
    // arrives.
    Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103528_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistBuilder(this).setPath("Radio103528/radio_playlist_472732_260045_103528").setLoadMode(PlaylistLoadMode.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();

    if (newPlaylist != null)
    {
      // Published before startService, so the EXPAND request works on this instance.
      Radio103528_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103528_track_files);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103528_track_titles);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103528_track_descriptions);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103528_track_types);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103528_playlist.json");
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // Show "busy"
      showRefreshProgress();
    }
    else
    {
      // Without a base playlist, the view is refreshed with whatever playlist is already loaded.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updatePlaylistView(getListView());
    }
  }

  final PlaylistMode getPlaylistMode()
  {
    // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
    String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
    // setPlaylistMode stores mode.name(), so the saved string is a PlaylistMode constant name.
    PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

    if (mode == null)
    {
      // For example, with nothing saved and neither a playlist nor a service, the result is
      // SEQUENTIAL.
      if (playlist != null)
        mode = playlist.getPlaylistMode();
      else if (audioService != null)
        mode = audioService.getPlaylistMode();
      else
        mode = PlaylistMode.SEQUENTIAL;
    }
    return mode;
  }

  private void saveListPosition()
  {
    // Captures the first visible row and the pixel top of its view, which updatePlaylistView
    // passes to setSelectionFromTop. For example, row 12 shown with 30 px scrolled off gives
    // listIndex 12 and listTop -30.
    int listIndex = getListView().getFirstVisiblePosition();
    View trackView = getListView().getChildAt(0);
    // An empty list has no child view, so the top offset is stored as 0.
    int trackTop = ((trackView == null) ? 0 : trackView.getTop());

    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", trackTop);
        if (playlist != null)
        {
          // The player state and the current index are stored only when a playlist exists.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist()
  {
    // The gate that both the receivers and the control logic use to decide whether the service's
    // playback belongs to this screen.
    return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /** Create share intent.
   * @return Intent for "share" action. */
  private Intent createShareIntent()
  {
    // Text sources in order: the service's current track (now-playing text plus an optional URI),
    // then the playlist's current item, then the app title. For example, with nothing playing and
    // no current index, the text becomes listening_to around the app title.
    String msgText = "";

    if ((audioService != null) && audioService.hasCurrentTrack())
    {
      msgText = audioService.getNowPlayingText();

      String prefix = "";

      // The no_track placeholder is never shared. The prefix stays empty, leaving only the URI or
      // nothing.
      if ((msgText != null) && (msgText.length() > 0) && !msgText.equals(getString(R.string.no_track)))
        prefix = getString(R.string.listening_to, msgText);

      AudioItem item = audioService.getCurrentItem();

      if ((item != null) && item.shouldShowUri())
      {
        if (prefix.length() > 0)
          prefix += " ";

        prefix += item.getUri();
      }
      msgText = prefix;
    }
    else
    {
      if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
        AudioItem item = playlist.getCurrentItem();

        msgText = buildTrackLabel(item);
      }
    }
    // An empty result from the service branch falls back to the app title.
    if (msgText.length() == 0)
    {
      // Set text to "I'm listening to" + to current station name.
      String theme = ActionBarHelper.getAppTitle(Radio103528.this, themeId);

      msgText = getString(R.string.listening_to, theme);
    }
    // Share track name and URL.
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, msgText);
    return sendIntent;
  }

  private void showRefreshProgress()
  {
    // Without a menu item yet, the request is remembered, and onCreateOptionsMenu applies it once
    // the item exists.
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshPending = false;
    }
    else
      refreshPending = true;
  }

  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
      refreshMenuItem.setActionView(null);
    // Also clears any pending request, so a later menu creation does not restart the progress.
    refreshPending = false;
  }

  final void refreshPlaybackState()
  {
    // Does nothing unless the service plays this playlist.
    if ((audioService != null) && isPlayingPlaylist())
    {
      if (audioService.hasCurrentTrack())
      {
        // The title is set only when the view reference was dropped, as playTrack and onStop do.
        if (trackTitleView == null)
          setTrackTitle(audioService.getNowPlayingText());

        int seekPos = audioService.getCurrentPosition();

        // A position of -1 is shown as "0:00".
        if (seekPos != -1)
          setTimeText(TimeFormatter.formatTime(seekPos));
        else
          setTimeText("0:00");
        // One-second delayed post that drives the time label while playing.
        if (audioService.isPlaying() && (timeCurrentView != null))
          timeCurrentView.postDelayed(progressUpdater, 1000);
      }
      else
        setTimeText("0:00");

      updatePlayPauseVisibility(audioService.isPlaying());
    }
  }

  final void savePlaylist()
  {
    // The playlist is passed through the manager's static slot rather than the intent. The
    // PLAYLIST_SAVED reply needs no action.
    Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.SAVE", null, this, Radio103528_PlaylistManager.class);

    intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103528_playlist.json");
    Radio103528_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // The tracker is notified before super finishes the activity.
    ActivityTracker.onActivityBackPressed(this);
    super.onBackPressed();
  }

  /** onClick() handles player control button clicks. */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      switch(view.getId())
      {
        // Play hands the current playlist to the service, then starts its current index, or index
        // 0 when there is no playlist.
        case R.id.play:
          if (audioService != null)
          {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
            intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            startService(intent);
          }
          break;
        case R.id.pause:
          if (audioService != null)
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          break;
        case R.id.stop:
          if (audioService != null)
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          break;
        // Prev and next control the service only while it plays this playlist. Otherwise they just
        // move the playlist's current index and redraw the rows, without starting playback.
        case R.id.prev:
          if (isPlayingPlaylist())
            startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
          else if (playlist != null)
          {
            playlist.moveToPrevious();

            BaseAdapter adapter = (BaseAdapter) getListAdapter();

            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          break;
        case R.id.next:
          if (isPlayingPlaylist())
            startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
          else if (playlist != null)
          {
            playlist.moveToNext(AdvanceMode.MANUAL);

            BaseAdapter adapter = (BaseAdapter) getListAdapter();

            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          break;
        // The toggle reads the effective mode, so a saved preference wins over the playlist's own
        // mode.
        case R.id.indicator_shuffle_box:
          if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          break;
        case R.id.indicator_repeat_box:
          // The toggle steps on from the mode saved by setRepeatMode.
          String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
          // Cycle: OFF to ONE_TRACK, to ALL_TRACKS, back to OFF. A missing preference counts as
          // OFF.
          RepeatMode repeatMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;

          switch (repeatMode)
          {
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
          break;
        default:
          break;
      }
    }
  }

  /** onContextItemSelected() handles context menu item selection.
   * @param item Selected menu item. Must not be null.
   * @return True if the item selection is handled.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result = true;
    int menuItemIndex = item.getItemId();

    // onCreateContextMenu stores the row's adapter position as the item ID and the action as the
    // group ID. An ID of -1 is left to the superclass.
    if (menuItemIndex != -1)
    {
      // For example, with listOffset 0, a long press on the fifth row gives position 4.
      int position = listOffset + menuItemIndex;

      switch (item.getGroupId())
      {
        // Groups 1 to 4 and 6 are the ones onCreateContextMenu adds.
        case 1: // Ringtone
          if (ringtoneEnabled)
            setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2: // Notification sound
          if (notificationEnabled)
            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3: // Alarm sound
          if (alarmEnabled)
            setAsSound(position, RingtoneManager.TYPE_ALARM);
          break;
        case 4: // Share
          if (shareEnabled)
          {
            Intent sendIntent = null;

            if (playlist != null)
            {
              AudioItem trackItem = playlist.getItem(position);

              if (trackItem != null)
              {
                String msgText = buildTrackLabel(trackItem);

                if (msgText.length() == 0)
                {
                  // Set text to "I'm listening to" + to current station name.
                  String theme = ActionBarHelper.getAppTitle(Radio103528.this, themeId);

                  msgText = getString(R.string.listening_to, theme);
                }

                // Share track name and URL.
                sendIntent = new Intent(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msgText);
              }
              else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            if (sendIntent != null)
              startActivity(sendIntent);
          }
          break;
        // Stores the item for dialog 3, whose onPrepareDialog starts the matching metadata loader.
        case 6: // Track info
          if (playlist != null)
          {
              AudioItem trackItem = playlist.getItem(position);

              if (trackItem != null)
              {
                trackItem.getTrackType().isLiveStream();
                pendingTrackItem = trackItem;
                showDialog(3);
              }
          }
          break;
        // Live streams and items that are not cacheable are skipped. A bound cache service is
        // called directly; otherwise a DOWNLOAD intent starts the service with AUTOPLAY set.
        case 11: // Download and play
          {
            if (playlist != null)
            {
              AudioItem trackItem = playlist.getItem(position);

              if ((trackItem != null) && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream())
              {
                if (audioCacheService != null)
                  audioCacheService.download(trackItem.getUri(), false, true);
                else
                {
                  Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                  intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", trackItem.getUri());
                  intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                  startService(intent);
                }
              }
            }
          }
          break;
        // Same as download-and-play, but with autoplay off in both paths.
        case 12: // Download to cache
          {
            if (playlist != null)
            {
              AudioItem trackItem = playlist.getItem(position);

              if ((trackItem != null) && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream())
              {
                if (audioCacheService != null)
                  audioCacheService.download(trackItem.getUri(), false, false);
                else
                {
                  Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                  intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", trackItem.getUri());
                  intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                  startService(intent);
                }
              }
            }
          }
          break;
        case 13: // Cancel download
          if ((playlist != null) && (audioCacheService != null))
          {
            AudioItem trackItem = playlist.getItem(position);

            if (trackItem != null)
              audioCacheService.cancelDownload(trackItem.getUri());
          }
          break;
        // Groups 14 and 15 both start the selected track.
        case 14:
          playTrack(position);
          break;
        case 15:
          playTrack(position);
          break;
        // Pauses only when the row is the current track of the playlist the service is playing;
        // any other row does nothing.
        case 16: // Pause
          if ((audioService != null) && (playlist != null))
          {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean isPlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
            boolean pause = isPlayingPlaylist && playlist.isCurrentIndex(position);

            if (pause)
            {
              // Tell service to pause the current track.
              audioService.notifyPlaylistChanged();
              audioService.setAutoResume(false);

              Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

              startService(intent);
            }
          }
          break;
        case 17: // Stop
          if ((audioService != null) && (playlist != null))
          {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean isPlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
            boolean stop = isPlayingPlaylist && playlist.isCurrentIndex(position);

            if (stop)
            {
              audioService.notifyPlaylistChanged();
              audioService.setAutoResume(false);

              Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

              startService(intent);
            }
          }
          break;
        // If the row is the playing track, the service releases it before its cache progress is
        // reset to 0. Otherwise only the progress is reset, and only when the cache service is
        // bound. The rows are redrawn only if something changed.
        case 18: // Remove from cache
          if ((audioService != null) && (playlist != null))
          {
            boolean refreshNeeded = false;
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean isPlayingPlaylist = playlist.isSamePlaylist(servicePlaylist);
            boolean stop = isPlayingPlaylist && playlist.isCurrentIndex(position);

            if (stop)
            {
              // Tell service to stop the current track.
              audioService.notifyPlaylistChanged();
              audioService.setAutoResume(false);
              audioService.releaseCurrentTrack();
              if (audioCacheService != null)
                audioCacheService.setProgress(playlist.getItemUri(position), 0);

              refreshNeeded = true;
            }
            else if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getItemUri(position), 0);
              refreshNeeded = true;
            }
            if (refreshNeeded)
            {
              // Refresh ListView to get change to appear.
              BaseAdapter adapter = (BaseAdapter) getListAdapter();

              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
          }
          break;
        case 19: // Delete cached file
          // A bound cache service deletes the file directly; otherwise a DELETE intent starts the
          // service.
          if (playlist != null)
          {
            AudioItem trackItem = playlist.getItem(position);

            if (trackItem != null)
            {
              if (audioCacheService != null)
                audioCacheService.deleteItem(trackItem.getUri());
              else
              {
                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", trackItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          result = super.onContextItemSelected(item);
          break;
      }
    }
    else
      result = super.onContextItemSelected(item);
    return result;
  }

  /** onCreate() handles one-time initialization, start-up initialization, setting up listeners,
   * creating and filling View collections, and setting up interface values.
   * @param bundle Saved instance state bundle. May be null.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Set content view.
    setContentView(R.layout.audio_list);

    // Inflate the player controls.
    ViewStub controlPanelStub = (ViewStub) findViewById(R.id.music_controls);

    if (controlPanelStub != null)
    {
      controlPanelStub.setLayoutResource(R.layout.radio_controls);

      // Create play panel and if view stub wasn't inflated, don't bother setting anything.
      View controlPanelView = null;

      // View.NO_ID keeps the ID defined in radio_controls, so the inflated panel's views are found
      // by their layout IDs.
      controlPanelStub.setInflatedId(-1);
      controlPanelView = controlPanelStub.inflate();
      if (controlPanelView == null)
        controlPanelStub.setVisibility(View.GONE);
      else
      {
        // Set track title color.
        TextView trackTitleView = (TextView)controlPanelView.findViewById(R.id.track_title);

        if (trackTitleView != null)
        {
          // An unparseable colour leaves the default text colour.
          try { trackTitleView.setTextColor(ColorParser.parseColor("#bebebe")); } catch (IllegalArgumentException e) { }
        }
      }
    }
    // Get buttons if view stub didn't exist.
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    // Clicks on all three buttons go to onClick, whether they came from the inflated panel or the
    // main layout.
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton) findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);

    // Set theme if not already set.
    if (themeId == -1)
      themeId = ActionBarHelper.getThemeId(this);

    // Configure action bar.
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, sStyleHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
    }

    // Register list view for context menu
    ListView listView = getListView();

    registerForContextMenu(listView);

    View backgroundFrostingView = findViewById(R.id.background_frosting);

    if (backgroundFrostingView != null)
      backgroundFrostingView.setBackgroundColor(0x7f333333);

    boolean trackInfoActive = false;

    // Process bundle if present.
    if (bundle != null)
    {
      // Restore showing track info state.
      showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      // Restore currently-loading track info state.
      pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
      // True when a track info load or dialog was active before recreation; it stops the playlist
      // load from using a maximum age.
      trackInfoActive = (pendingTrackItem != null) || showingTrackInfo;

      // Restore track info item values.
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");

      // Restore track info scroll position.
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

      // Show last known status text.
      statusText = bundle.getString("StatusText");
      // Restores the last title text on the new views.
      if (statusText != null)
        setTrackTitle(statusText);

      // Get saved "refresh pending" state if configuration was changed.
      refreshPending = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    }
    // Set needs playlist refresh state to false.
    needsPlaylistSync = false;
    // If the playlist manager isn't running, load or build the playlist.
    if (!Radio103528_PlaylistManager.isLoadingOrExpanding(this))
    {
      // Expandable playlists go through the manager; others are built synchronously below.
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio103528_track_types, R.array.Radio103528_track_files);
      if (playlistExpandable)
      {
        boolean loadIfOld = !showingTrackInfo && !trackInfoActive;

        needRefreshAction = true;
        // For example, after recreation with track info open, loadIfOld is false and the load gets
        // 0 instead of 86400000.
        loadPlaylist(loadIfOld ? 86400000L : 0);
      }
      else
      {
        PlaylistBuilder builder = new PlaylistBuilder(this);

        // Built straight from the resource arrays, so the list is shown immediately without any
        // broadcast.
        playlist = builder.setPath("Radio103528/radio_playlist_472732_260045_103528")
          .setTrackResources(this, R.array.Radio103528_track_files, R.array.Radio103528_track_titles, R.array.Radio103528_track_descriptions, R.array.Radio103528_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
          .setOwnerClassName(getClass().getName()).build();
        updatePlaylistView(listView);
      }
    }
    else
    {
      // While the manager is busy, a fresh start recomputes expandability; after recreation, the
      // bundle's values stand.
      if (bundle == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio103528_track_types, R.array.Radio103528_track_files);
        needRefreshAction = playlistExpandable;
      }

      // An expansion already in progress shows the busy indicator again after recreation.
      if (Radio103528_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }

    // Set player volume control.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.onActivityCreated(this);
    AudioServiceHelper.initialize(this);

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    if (display != null)
      rotation = display.getRotation();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Used only to validate against the playlist. The menu items store the raw adapter position,
    // and onContextItemSelected adds listOffset again.
    int position = adapterMenuInfo.position + listOffset;

    if ((playlist != null) && playlist.isValidIndex(position))
    {
      AudioItem trackItem = playlist.getItem(position);

      if (trackItem != null)
      {
        menu.setHeaderTitle(trackItem.getTitle());
        // The track info entry appears only for a real item.
        menu.add(6, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
      }
      else
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      // The ringtone entry also requires telephony, matching the check in setAsSound.
      if (ringtoneEnabled && hasTelephony())
        menu.add(1, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
      if (notificationEnabled)
        menu.add(2, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
      if (alarmEnabled)
        menu.add(3, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
      if (shareEnabled)
        menu.add(4, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
    }
  }

  // DIALOGS
  // - onCreateDialog() is called to create a dialog of the specified id.
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Ids: 0 is about, 2 is track info, and 3 is the "getting track info" progress dialog.
    // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
    // scroll position.
    Dialog dialog = null;

    switch(id)
    {
    case 0: // About
      dialog = DialogFactory.createAboutDialog(this);
      break;
    case 2: // Track info
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new ClickFlagReset(this))
        .setOnCancelListener(new CancelFlagReset(this))
        .create();
        break;
    case 3: // Getting track info
      {
        // Indeterminate, because the metadata loaders report no progress.
        ProgressDialog progressDialog = new ProgressDialog(this);
  
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new CancelLoadTask(this));
        dialog = progressDialog;
      }
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  // MENUS
  // - onCreateOptionsMenu() creates the options menu from the radio_list_options_menu
  //   and default_options_menu resources.
  // - onPrepareOptionsMenu() is called when the menu is about to be shown.
  // - onOptionsItemSelected() handles menu item taps.
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate menu.
    MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.radio_list_options_menu, menu);

    // Add sharing item if enabled; otherwise, remove it.
    if (sharingEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);

      if (shareItem != null)
      {
        // The share intent is built at menu creation, so it reflects the track at that moment.
        ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();

        if (actionProvider != null)
        {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
      menu.removeItem(R.id.share);

    // Inflate default options menu.
    inflater.inflate(R.menu.default_options_menu, menu);

    // Once the refresh item exists, a progress request made earlier can be shown on it.
    if (needRefreshAction)
    {
      // Get refresh menu item; remember it for action view show/hide.
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshMenuItem != null)
      {
        // Refresh is pending; start action view progress.
        if (refreshPending)
          showRefreshProgress();
      }
    }
    else
    {
      // Cleared so showRefreshProgress and hideRefreshProgress never touch an item that was
      // removed.
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    // Let super menu creation run.
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    ActivityTracker.onActivityDestroyed(this);
    super.onDestroy();
    AudioService keepRunning = audioService;
    // If AsyncTask is running for track info, stop it.
    if (trackInfoLoader != null)
    {
      // The loader is cancelled and the pending item dropped when the activity is destroyed.
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    pendingTrackItem = null;
    // Set AudioService to null to allow garbage collection.
    audioService = null;
    // Clean up background view drawables to force garbage collection.
    if (backgroundView != null)
    {
      // Both the image and the background drawable are detached before the view reference is
      // released.
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  /** onListItemClick handles song selection.
   * @param listView Current ListView.
   * @param v View containing clicked row.
   * @param position Clicked row index.
   * @param id Row id.
   */
  @Override
  protected void onListItemClick(ListView listView, View v, int position, long id)
  {
    // Negative indexes are ignored; everything else goes to playTrack.
    int trackIndex = position + listOffset;
    // List item was clicked; play track at position, if valid.
    if (trackIndex >= 0)
      playTrack(trackIndex);

    // Run superclass.
    super.onListItemClick(listView, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    // Handle menu item selection.
    switch (item.getItemId())
    {
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first, so updatePlaylistView can restore it after the
        // expansion.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        // Start share with "Listening to: ..." message.
        startActivity(createShareIntent());
        handled = true;
        break;
      // The shuffle items leave handled false, so they also pass through ActionBarHelper and
      // super.
      case R.id.shuffle_mode_on:
        // Set playlist mode to SHUFFLE.
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        // Set playlist mode to SEQUENTIAL.
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // Set playlist repeat mode to OFF.
        if (playlist != null)
        {
          handled = true;
          setRepeatMode(RepeatMode.OFF, null);
        }
        break;
      case R.id.repeat_mode_single:
        // Set playlist repeat mode to SINGLE.
        if (playlist != null)
        {
          handled = true;
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        }
        break;
      case R.id.repeat_mode_all:
         // Set playlist repeat mode to ALL.
         if (playlist != null)
         {
           handled = true;
           setRepeatMode(RepeatMode.ALL_TRACKS, null);
         }
        break;
      case R.id.goto_current_track:
        if (playlist != null)
        {
          AudioService service = audioService;
        }
        // This item always shows the no_current_track toast.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        break;
    }
    if (!handled)
    {
      // Unhandled items go to ActionBarHelper first and then to the superclass.
      if (!ActionBarHelper.handleOptionsItem(this, item))
        handled = super.onOptionsItemSelected(item);
      else
        handled = true;
    }
    return handled;
  }

  @Override
  protected void onPause()
  {
	ActivityTracker.onActivityPaused(this);
    super.onPause();

    // The scroll position is written on every pause.
    saveListPosition();
    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 is filled from the cached strings only when showingTrackInfo is set. Each section
    // (artist, album, year, shoutcast, description) shows its heading, divider and text only when
    // its string is non-empty, and the three view variables are reused for each section.
    if (id == 2)
    {
      if (showingTrackInfo && (trackInfoView != null))
      {
        // Set title text if view is visible.
        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

        if (titleTextView != null)
        {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
            titleTextView.setText(trackInfoTitle);
          else
            titleTextView.setText(getString(R.string.track_has_no_title));
        }
        // Show artist UI elements only if an artist has been set.
        View headerView = trackInfoView.findViewById(R.id.artist_heading);
        View artistDivider = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headerView != null)
            headerView.setVisibility(View.GONE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }
        // Show album UI elements only if an album has been set.
        headerView = trackInfoView.findViewById(R.id.album_heading);
        artistDivider = trackInfoView.findViewById(R.id.album_line);
        artistTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoAlbum);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headerView != null)
            headerView.setVisibility(View.GONE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }
        // Show year UI elements only if a year has been set.
        headerView = trackInfoView.findViewById(R.id.year_heading);
        artistDivider = trackInfoView.findViewById(R.id.year_line);
        artistTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoYear);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headerView != null)
            headerView.setVisibility(View.GONE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }
        // Show shoutcast UI elements only if shoutcast info has been set.
        headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
        artistDivider = trackInfoView.findViewById(R.id.shoutcast_line);
        artistTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoShoutcast);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headerView != null)
            headerView.setVisibility(View.GONE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }
        // Show description UI elements only if a description has been set.
        headerView = trackInfoView.findViewById(R.id.description_heading);
        artistDivider = trackInfoView.findViewById(R.id.description_line);
        artistTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoDescription);
            artistTextView.setVisibility(View.VISIBLE);
            // Scroll to last saved scroll position.
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

            // Posted so the scroll runs after the current layout pass rather than before the text
            // is laid out.
            if (scrollView != null)
              scrollView.post(new ScrollToPosition(this, scrollView));
          }
        }
        else
        {
          if (headerView != null)
            headerView.setVisibility(View.GONE);
          if (artistDivider != null)
            artistDivider.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      // Get info from selected item.
      AudioItem item = pendingTrackItem;

      // Live streams use the stream status loader, assets are read through an AssetFileDescriptor,
      // and everything else uses the file loader. A missing item posts an error toast.
      if (item != null)
      {
        if (item.getTrackType().isLiveStream())
        {
          // Kept in the field so onSaveInstanceState can save it and onCreate can restore it if
          // the load is interrupted.
          pendingTrackItem = item;
          RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, item);

          trackInfoLoader = new StreamMetadataTask(callback);
          ((StreamMetadataTask) trackInfoLoader).execute(item.getUri());
        }
        else
        {
          pendingTrackItem = item;

          TrackInfoCallback callback = new TrackInfoCallback(this, item);

          if (item.isAsset())
          {
            trackInfoLoader = new MetadataLoader(callback);
            try
            {
              String filePath = item.getUri();
              // A non-empty asset folder is prefixed to the path; for example, folder "music" and
              // URI "a.mp3" open "music/a.mp3".
              String topDirectory = playlist != null ? playlist.getAssetFolder() : null;

              if ((topDirectory != null) && !"".equals(topDirectory))
                filePath = topDirectory + "/" + filePath;

              AssetFileDescriptor afd = getAssets().openFd(filePath);

              ((MetadataLoader) trackInfoLoader).execute(afd);
            }
            catch (IOException exc)
            {
              // If the asset cannot be opened, the loader and the pending item are cleared, and
              // the item is handed to ShowTrackInfoRunnable on the handler.
              exc.printStackTrace();
              trackInfoLoader = null;
              pendingTrackItem = null;
              if (handler != null)
                handler.post(new ShowTrackInfoRunnable(this, item));
            }
          }
          else
          {
            trackInfoLoader = new FileInfoTask(callback);
            ((FileInfoTask) trackInfoLoader).execute(item.getUri());
          }
        }
      }
      else if (handler != null)
        handler.post(new ToastTrackInfoError(this));
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Only expandable playlists react to a restart. Manager status EXPANDED expands again, SAVED
    // loads with a one-day maximum age, and any other status does nothing.
    if (playlistExpandable)
    {
      ActivityTracker.onActivityRestarted();

      PlaylistStatus playlistStatus = Radio103528_PlaylistManager.getStatus(this);

      if (playlistStatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (playlistStatus == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
    // Stored for onResume, which applies it once the list exists.
    listState = bundle.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (listState != null)
    {
      // Applied once and then cleared, so later resumes keep the user's own scrolling.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks that a configuration change is retaining this instance; onPause clears the mark.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);

    // Save playlist's listview position.
    listState = getListView().onSaveInstanceState();
    bundle.putParcelable("listState", listState);
    // Save any pending track info item.
    if (pendingTrackItem != null)
      bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
    // Save track info dialog showing state.
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // Save track info scroll position.
    if (showingTrackInfo && (trackInfoView != null))
    {
    	View view = trackInfoView.findViewById(R.id.scrollview);

      if (view != null)
      {
        // Read from the live scroll view, so the bundle holds the current offset rather than the
        // one last restored.
        trackInfoScrollY = view.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    // Save track info values.
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);

    // These keys match the ones onCreate reads back.
    bundle.putBoolean("StartProgressWhenActionReady", refreshPending);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

    // Save status text.
    bundle.putString("StatusText", statusText);
  }

  /** onStart() binds to AudioService and AudioCacheService and registers broadcast receivers. */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onActivityStarted(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    sourceType = PodcastPreferences.getDefaultPlayMode(this);
    // Skipped while a bind is already outstanding, for example one started by playTrack.
    if (!serviceBound && !bindingPending)
    {
      bindingPending = true;

      Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);

      intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
      // PLAYER_TYPE 3 matches the value the play button sends.
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound the same way; onStop unbinds it while audioCacheBound is true.
    if (!audioCacheBound)
      audioCacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);

    // Register audio service broadcast receiver.
    if (audioServiceReceiver == null)
    {
      // Register audio service receiver for player state changes.
      IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");

      filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
      filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
      filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio103528$AudioServiceReceiver(this);
      // Each receiver is created and registered only while its field is null. onStop unregisters
      // it and sets the field to null, so each start registers it once.
      if (audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, filter);
    }

    // Register SetRingtoneService broadcast receiver.
    if (ringtoneReceiver == null)
    {
      // Register ringtone service receiver for ringtone results.
      IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");

      filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio103528$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
        registerReceiver(ringtoneReceiver, filter);
    }

    // Register PlaylistManager broadcast receiver.
    if (playlistManagerReceiver == null)
    {
      // Register playlist manager receiver for playlist changes.
      IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio103528$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
        registerReceiver(playlistManagerReceiver, filter);
    }

    // Make sure service message bar is in the right state.
    refreshPlaybackState();
  }

  /** onStop() unbinds from AudioService and AudioCacheService. */
  @Override
  protected void onStop()
  {
    super.onStop();

    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable && !Radio103528_PlaylistManager.isSavingOrExpanding(this)) 
      savePlaylist();

    // Cancel pending background task.
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    // Unbind from service if bound.
    if (serviceBound)
    {
      // Both flags are cleared, so the next onStart binds again.
      unbindService(audioServiceConnection);

      serviceBound = false;
      bindingPending = false;
    }
    if (audioCacheBound)
    {
      unbindService(audioCacheConnection);
      audioCacheBound = false;
    }
    
    // Unregister AudioService broadcast receiver.
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    
    // Unregister SetRingtoneService broadcast receiver.
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    // Unregister PlaylistManager broadcast receiver.
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Drop view references.
    trackTitleView = null;
    // Dropped views are looked up again by setTrackTitle and by the receiver's Stopped branch.
    seekBar = null;

    // Cancel indeterminate activity indicator so things are ready when we return.
    hideRefreshProgress();
    // The tracker is notified after all the cleanup above.
    ActivityTracker.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }
}
