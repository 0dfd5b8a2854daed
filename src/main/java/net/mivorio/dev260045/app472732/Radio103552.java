/*
 * Runs a radio station screen: a list of the station's tracks with play, pause and stop controls,
 * a track-info dialog, share and ringtone actions. The playlist either comes from the manager
 * service, whose results reach the playlist receiver, or is built straight from resource arrays
 * when it is not expandable. Playback goes through a bound audio service that is started with
 * play, pause, stop, skip and rewind actions, and the audio receiver mirrors its broadcasts into
 * the controls. Services are bound and receivers registered in onStart and released in onStop.
 * Shuffle and repeat choices live in shared preferences and are pushed into the activity's and the
 * service's playlists.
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

public class Radio103552 extends SherlockListActivity implements View.OnClickListener {

   /**
    * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper, and the
    * action bar and share fallback text use it.
    */
   int themeId = -1;

   /**
    * Passed as FILENAME to every LOAD, EXPAND and SAVE request sent to the playlist manager.
    */
   private static final String PLAYLIST_FILENAME = "Radio103552_playlist.json";

   /**
    * The list shown in the ListView and handed to the audio service; null until onCreate builds it
    * or the playlist receiver delivers one.
    */
   Playlist playlist;
   private PlaybackMode sourceType = PlaybackMode.STREAM;

   AudioService audioService;
   boolean playerBound;
   AudioCacheService audioCacheService;
   /**
    * Added to a list row position to get a playlist index in clicks and the context menu; nothing
    * in this class assigns it, so positions and indexes coincide.
    */
   private int listOffset;
   String statusText;        // text for track title
   /**
    * Reused by showToast, so quick toggles replace the text of one toast instead of queueing
    * several.
    */
   private Toast toast = null;

   /**
    * Read by onPrepareDialog to decide whether the info dialog is filled, and saved and restored
    * with the instance state.
    */
   boolean showingTrackInfo;
   /**
    * The item whose info the progress dialog is fetching; onPrepareDialog picks a loader from it,
    * and it is saved as GettingTrackInfo so a recreated activity knows a fetch was under way.
    */
   AudioItem pendingTrackInfoItem;
   /**
    * The running info loader; cancelled and cleared in onDestroy.
    */
   TrackInfoTask trackInfoTask;

   private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

   /**
    * When set, the next updateListView with a bound service may start track 0; onCreate sets it to
    * false.
    */
   boolean needsInitialSync;

   /**
    * Whether the resource playlist has to be expanded by the manager; decides between a load
    * request and a direct build in onCreate, and whether onStop and onRestart talk to the manager.
    */
   private boolean playlistExpandable;
   /**
    * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
    */
   private boolean needsRefreshAction;
   private MenuItem refreshMenuItem;
   /**
    * Progress was asked for before the refresh item existed; onCreateOptionsMenu shows it once the
    * item is there.
    */
   private boolean refreshInProgress;

   private TextView trackTitleView;

   private View trackInfoView;
   private ImageView albumArtView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * Package-visible so the audio receiver can move it; cleared in onStop and looked up again when
    * needed.
    */
   SeekBar seekBar;
   TextView timeCurrentView;

   /**
    * onStop unbinds the audio connection only while this is set, and together with serviceBinding
    * it stops onStart from binding twice.
    */
   boolean serviceConnected = false;
   /**
    * Marks a bind request in flight so onStart and playTrackAt do not issue another one; reset to
    * false in onStop.
    */
   private boolean serviceBinding = false;

   /**
    * These flags gate the context menu entries and their handlers; with these starting values only
    * share, besides track info, is offered.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   private boolean shareAvailable = false;

   /**
    * List scroll state saved in onSaveInstanceState or onRestoreInstanceState and applied once in
    * onResume, then cleared.
    */
   private Parcelable listState;
   /**
    * Scroll offset of the info dialog, saved while it shows and reset to 0 by prepareTrackInfo.
    */
   int trackInfoScrollY;

   private boolean retainingConfig;
   boolean timeHidden = false;

   private static boolean sFirstRun = true;

   /**
    * Posts the fallback runnables from onPrepareDialog so they run after the dialog callback
    * returns.
    */
   private final Handler uiHandler = new Handler();
   private int displayRotation = -1;

   /**
    * Texts for the info dialog; onPrepareDialog hides the heading, line and text of any null or
    * empty one, and all of them are saved with the instance state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   PlaylistLoadTask pendingRequest;

   /**
    * Connection callbacks created with this activity; onStart binds and onStop unbinds them.
    */
   private ServiceConnection audioConnection = new Radio103552PlayerServiceConnection(this);
   private ServiceConnection cacheConnection = new Radio103552CacheServiceConnection(this);

   private Radio103552$AudioServiceReceiver audioServiceReceiver;
   private Radio103552$PlaylistManagerReceiver playlistReceiver;
   private Radio103552$SetRingtoneReceiver ringtoneReceiver;

   private CacheUpdateTask listTask;

   /**
    * Blinks the elapsed time while paused; the receivers start and stop it as the player state
    * changes.
    */
   ProgressTimer progressTicker = new ProgressTimer(new Radio103552BlinkRunnable(this));
   /**
    * Posted on the time view one second ahead by refreshPlaybackUi while the service plays.
    */
   Runnable progressUpdater = new Radio103552ProgressUpdateRunnable(this);

   /**
    * Maps the row to a playlist index through listOffset and plays it; a negative index is
    * ignored, and the superclass is called either way.
    */
   @Override protected void onListItemClick(ListView l, View v, int position, long id) {
      int index = listOffset + position;
      if (index >= 0) {
         playTrackAt(index);
      }
      super.onListItemClick(l, v, position, id);
   }

   /**
    * Builds the share text for an item: the title, then album, artist and year in parentheses
    * joined by commas, then the uri when the item asks for it; with no title only the uri is used.
    * Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". The
    * resulting label, even "", is wrapped in the listening_to string.
    */
   private String buildTrackLabel(AudioItem trackItem) {

      String label = "";

      if (trackItem != null) {

         label = trackItem.getTitle();
         if (label != null && label.length() > 0) {

            // If there are other properties, append them to the end.
            String album = trackItem.getAlbum();
            String artist = trackItem.getArtist();
            String year = trackItem.getYear();
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveYear = year != null && year.length() > 0;
            if (haveAlbum || haveArtist || haveYear) {
               label += " (";

               if (haveAlbum) {
                  label += album;
                  if (haveArtist) {
                     label += ", " + artist;
                  }
                  if (haveYear) {
                     label += ", " + year;
                  }
               } else if (haveArtist) {
                  label += artist;
                  if (haveYear) {
                     label += ", " + year;
                  }
               } else if (haveYear) {
                  label += year;
               }

               label += ")";
            }

            // The uri goes after a space when a label already exists, so a lone uri carries no
            // leading space.
            if (trackItem.shouldShowUri()) {
               if (label.length() > 0) {
                  label += " ";
               }
               label += trackItem.getUri();
            }

         } else {
            String uri = trackItem.getUri();
            if (uri != null && uri.length() > 0) {
               label = trackItem.getUri();
            } else {
               label = "";
            }
         }
      }

      return getString(R.string.listening_to, label);
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the position holds an
    * item, the item is not a live stream, and, for a ringtone, that the device has a phone radio;
    * each failure shows its own long toast. On success the item, asset folder and type go to
    * SetRingtoneService, whose broadcasts reach the ringtone receiver.
    */
   private void setAsRingtone(int position, int type) {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         
         if (playlist != null) {

            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }

            if (item != null) {

               if (item.getTrackType().isLiveStream()) {
                  // ringtoneTypeName throws for any type other than the three RingtoneManager
                  // constants that onContextItemSelected passes.
                  String toastText = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(
                          type));
                  Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
                  toast.show();
               } else {

                  if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                     Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                                  Toast.LENGTH_LONG);
                     toast.show();
                  } else {

                     // Tell the SetRingtoneService to set the ringtone.
                     Intent intent = new Intent(Radio103552.this, SetRingtoneService.class);
                     intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER",
                                     playlist.getAssetFolder());
                     intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
               }

            } else {
               Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG);
               toast.show();
            }

         } else {
            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            toast.show();
         }

      } else {
         Toast toast = Toast.makeText(
	         this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
	         Toast.LENGTH_LONG);
         toast.show();
      }
   }

   /**
    * Builds a fresh playlist description, places it in the manager's static holder and starts the
    * EXPAND action with the resource array ids, asking the manager to save afterwards. The result
    * comes back as PLAYLIST_EXPANDED or an ERROR broadcast to the playlist receiver. The local
    * variable shadows the field, so the shown list is not touched until that broadcast arrives.
    */
   void expandPlaylist() {
      Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.action.EXPAND",
                                 null, getApplicationContext(), Radio103552_PlaylistManager.class);
      PlaylistBuilder builder = new PlaylistBuilder(this);
      Playlist playlist = builder.setPath("Radio103552/radio_playlist_472732_260045_103552").setLoadMode(
              PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(
              RepeatMode.OFF).setOwnerClassName(Radio103552.this.getClass().getName()).build();
      // The holder has to be filled before startService so the expansion finds the playlist to
      // work on.
      if (playlist != null) {
         Radio103552_PlaylistManager.setPlaylist(playlist);
         intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Radio103552_track_files);
         intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Radio103552_track_titles);
         intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Radio103552_track_descriptions);
         intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Radio103552_track_types);
         intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

         startService(intent);

         // Shows the spinner now, or flags it for onCreateOptionsMenu when the menu is not built
         // yet.
         showRefreshProgress();

      } else {

         // Without a built playlist nothing is requested; the user is told and the current list is
         // redrawn.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListView(getListView());
      }
   }

   /**
    * Maps a RingtoneManager type to its display name for the toasts; any other value throws
    * IllegalArgumentException.
    */
   private String ringtoneTypeName(int type) {
      String name = "";
      switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }

   /**
    * Starts the service that loads the playlist.
    */
   private void startPlaylistLoad(long maxAge) {

      Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.action.LOAD",
                                 null, this, Radio103552_PlaylistManager.class);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // onCreate passes one day, 86400000 ms, when no track info is being restored and 0
      // otherwise; onRestart passes one day after a saved status.
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

      startService(intent);
   }

   /**
    * Creates the adapter on the first call and later only swaps the playlist into it, then jumps
    * to the row saved by savePositionState under listIndex and listTop, which default to row 0 at
    * offset 0. A null list view does nothing.
    */
   void updateListView(ListView lv) {
      
      if (lv != null) {

         if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103552);
            setListAdapter(adapter);

         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // If there's a saved list position, jump to it now.
         SharedPreferences stateStore = getPreferences(MODE_PRIVATE);
         if (stateStore != null) {
            int index = stateStore.getInt("listIndex", 0);
            int top = stateStore.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         // Plays track 0 when the service is idle, or active on a different playlist; the flag is
         // cleared in either case, so this check runs once per time the flag is set.
         if (needsInitialSync && playlist != null && audioService != null) {
            boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle() ||
                (audioService.isActive() && !isSamePlaylist)) {
               playTrackAt(0);
            }
            needsInitialSync = false;
         }
      }
   }

   /**
    * Null or empty text shows nothing; otherwise the one shared toast gets the new text and is
    * shown again.
    */
   private void showToast(String toastText) {
      if (toastText != null && toastText.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(toastText);
            toast.show();
         }
      }
   }

   /**
    * Places the current playlist in the manager's static holder before starting the SAVE request
    * with the shared file name; the outcome arrives as PLAYLIST_SAVED or an ERROR broadcast.
    */
   void savePlaylist() {

      Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.action.SAVE", null,
                                 this, Radio103552_PlaylistManager.class);
      intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Radio103552_PlaylistManager.setPlaylist(playlist);

      startService(intent);
   }

   /**
    * Saves the playlist mode and optionally displays a toast.
    *
    * @param mode      the mode to set
    * @param toastText Text to add to a toast, or null if no toast is wanted
    */
   private void applyPlaylistMode(PlaylistMode mode, String toastText) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }
      // The service's playlist may be a different object from the activity's, so both get the
      // mode.
      Playlist servicePlaylist = null;
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      }
      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
      }
      // currentPlaylistMode reads this preference first, so the choice outlives the activity;
      // commit writes it before returning.
      SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   /**
    * Saves the repeat mode and optionally displays a toast.
    *
    * @param mode      the mode to set
    * @param toastText Text to add to a toast, or null if no toast is wanted
    */
   private void applyRepeatMode(RepeatMode mode, String toastText) {
      // Unlike the playlist mode, the service's repeat mode is set through the service itself
      // rather than through its playlist.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      // The repeat toggle in onClick steps on from this saved REPEAT_MODE value.
      SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   /**
    * Exactly one of play and pause is visible: pause only when playing is true and the service
    * holds this activity's playlist. Example: playing true while the service plays another list
    * still shows play. Both buttons are looked up lazily, so a missing view is skipped.
    */
   void updatePlayButtons(boolean playing) {

      boolean playingList;
      if (playing) {
         playingList = isPlayingPlaylist();
      } else {
         playingList = false;
      }

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (!playingList) {
            playButton.setVisibility(View.VISIBLE);
         } else {
            playButton.setVisibility(View.GONE);
         }
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (playingList) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * False with no service, no playlist, or when the service's playlist is not the same list as
    * the activity's.
    */
   final boolean isPlayingPlaylist() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Returns whether the cache service has a downloaded file for the given uri.
    */
   boolean isCached(String uri) {
      // An unbound cache service or a null or empty uri counts as not cached; otherwise the file
      // at the service's path for that uri has to exist.
      return audioCacheService != null && uri != null && uri.length() > 0
             && new File(audioCacheService.getPath(uri)).exists();
   }

   /**
    * The play mode read from the settings in onStart, which the connections hand to the services.
    */
   PlaybackMode getPlaybackMode() {
      return sourceType;
   }

   /**
    * The track-info request is over (shown or cancelled): its item and loader are dropped.
    */
   void clearTrackInfoTask() {
      trackInfoTask = null;
      pendingTrackInfoItem = null;
   }

   /**
    * A newly filled track info dialog opens at its top.
    */
   void prepareTrackInfo() {
      trackInfoScrollY = 0;
   }

   /**
    * Brings the rows' cache flags and play states in line with the services; onStop cancels it.
    */
   void startCacheSync() {
      // A running sync is cancelled first so only one task updates the rows; the task gets this
      // activity before it starts.
      if (listTask != null) {
         listTask.cancel(true);
      }
      listTask = new CacheUpdateTask();
      listTask.station = this;
      listTask.execute();
   }

   /**
    * Hands a newly loaded playlist to the service, carrying over the current track and state.
    */
   void syncServicePlaylist(Playlist newPlaylist) {
      // The state copy runs only when the service already has a playlist. If
      // the service's playlist neither matches the current one nor is the same as the new one,
      // this returns early and the service keeps its own playlist.
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            // When the service already holds the activity's current playlist object, no index is
            // carried over and only the player state is copied below.
            if (!servicePlaylist.isSameInstance(playlist)) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // When the service's index no longer points at its current item, that item is found
               // in the new playlist by identity, then by uri, giving -1 if absent. Example: the
               // service plays X at index 3 of its list and the new list holds X at 5, so the new
               // list's index becomes 5.
               int index = servicePlaylist.getCurrentIndex();
               if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                                                          audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     index = newPlaylist.indexOfItem(currentItem);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1 or outside the new list leaves the new list's own current index in
               // place.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // The player state is copied whenever the service had a playlist, so the new list
            // shows the same playing or paused state.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.notifyPlaylistChanged();
      }
   }

   /**
    * Plays the audio item at the specified index in the playlist.
    *
    * @param index index of item in playlist.
    */
   private void playTrackAt(int index) {

      if (playlist != null) {
         // The activity's list is moved to the chosen index before the service receives it.
         playlist.setCurrentIndex(index);
      }

      // Hand the playlist to the service and start the selected track.
      AudioItem requestedItem = (AudioItem) getListAdapter().getItem(index);
      if (requestedItem != null && audioService != null) {

         audioService.setPlaylist(playlist);
         audioService.notifyPlaylistChanged();
         // Auto-resume is turned off, and the TRACK_INDEX extra names the track the play action
         // should start.
         audioService.setAutoResume(false);

         Intent forceIntent = new Intent(audioService.getPlayAction(), null, Radio103552.this,
                                         audioService.getClass());
         forceIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
         startService(forceIntent);

         // Drop the cached title view so it is looked up again.
         trackTitleView = null;

         // While no connection exists, the same intent is used to bind, and serviceBinding stops
         // onStart from binding again until onStop resets it.
         if (!serviceConnected) {
            serviceBinding = true;
            bindService(forceIntent, audioConnection, BIND_AUTO_CREATE);
         } else {
            refreshPlaybackUi();
         }
      }
   }

   /**
    * statusText is updated even when the title view is missing, so the text is still saved with
    * the instance state and compared by the receivers.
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
    * The time view is looked up lazily and cached in the package-visible field that the receivers
    * also use.
    */
   void setTimeText(String text) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(text);
      }
   }

   /**
    * A missing TelephonyManager counts as phone-capable; only a reported PHONE_TYPE_NONE blocks
    * ringtones and the ringtone menu entry.
    */
   private boolean isPhoneCapable() {
      TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      return (telMgr == null) || (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   final PlaylistMode currentPlaylistMode() {

      // The mode saved by applyPlaylistMode comes first; without one, the lists' own modes decide.
      // The shuffle toggle and every playlist built in this class take this value.
      String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
      // valueOf throws IllegalArgumentException when the stored name is not a PlaylistMode
      // constant.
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
    * Syncs the title, elapsed time and buttons from the service. The title is taken from the
    * service only when no title view has been cached, which is the case after playTrackAt or
    * onStop clear it.
    */
   final void refreshPlaybackUi() {

      if (audioService != null) {

         // Only update the controls when the service plays this activity's playlist.
         if (isPlayingPlaylist()) {

            if (audioService.hasCurrentTrack()) {
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getCurrentPosition();
               // -1 means the service has no position, which is shown as 0:00.
               if (position != -1) {
                  String time = TimeFormatter.formatTime(position);
                  setTimeText(time);
               } else {
                  setTimeText("0:00");
               }

               // Keep the elapsed time updating while playing.
               if (audioService.isPlaying()) {
                  if (timeCurrentView != null) {
                     // The updater is posted on the time view, so without that view no repeat is
                     // scheduled.
                     timeCurrentView.postDelayed(progressUpdater, 1000);
                  }
               }

            } else {
               setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
         }
      }
   }

   /**
    * Stores the first visible row and its pixel offset under listIndex and listTop for
    * updateListView, plus the playlist's player state and current index.
    */
   private void savePositionState() {

      // Save the selection position so it'll be restored when we're reloaded.
      int index = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      // An empty list has no child, so the offset falls back to 0.
      int top = (v == null) ? 0 : v.getTop();
      SharedPreferences stateStore = getPreferences(MODE_PRIVATE);
      if (stateStore != null) {
         SharedPreferences.Editor editor = stateStore.edit();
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
    * Each entry's item id is the row position and its group id names the action;
    * onContextItemSelected adds listOffset back to the id. No entries are added for a position
    * outside the playlist.
    */
   @Override public void onCreateContextMenu(ContextMenu menu, View v,
                                             ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      int groupId = 0;
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position)) {

         AudioItem clickedItem = playlist.getItem(position);
         if (clickedItem != null) {

            String title = clickedItem.getTitle();
            menu.setHeaderTitle(title);

            groupId = MENU_TRACK_INFO;
            menu.add(groupId, info.position, 0, R.string.audio_context_menu_track_info);

         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled && isPhoneCapable()) {
            groupId = MENU_RINGTONE;
            menu.add(groupId, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            groupId = MENU_NOTIFICATION_SOUND;
            menu.add(groupId, info.position, 0,
                     R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            groupId = MENU_ALARM_SOUND;
            menu.add(groupId, info.position, 0,
                     R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            groupId = MENU_SHARE;
            menu.add(groupId, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dispatches on the group id. Known groups report the selection as handled even when their
    * guard skips the action, while unknown groups return the superclass result directly.
    */
   @Override public boolean onContextItemSelected(android.view.MenuItem aItem) {

      boolean handled = false;

      // Item ids are list positions; -1 means no position.
      if (aItem.getItemId() != -1) {

         // Example: item id 4 with listOffset 0 gives playlist index 4.
         int idx = aItem.getItemId() + listOffset;

         Intent shareIntent = null;

         switch (aItem.getGroupId()) {
            case MENU_RINGTONE:
               if (ringtoneEnabled) {
                  setAsRingtone(idx, RingtoneManager.TYPE_RINGTONE);
               }
               break;

            case MENU_NOTIFICATION_SOUND:
               if (notificationEnabled) {
                  setAsRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;

            case MENU_ALARM_SOUND:
               if (alarmEnabled) {
                  setAsRingtone(idx, RingtoneManager.TYPE_ALARM);
               }
               break;

            case MENU_SHARE:
               if (shareEnabled) {

                  if (playlist != null) {
                     AudioItem item = playlist.getItem(idx);
                     if (item != null) {

                        // A share item builds the text and leaves it in shareIntent, which is
                        // started after the switch.
                        String tellFriendLabel = buildTrackLabel(item);
                        if (tellFriendLabel.length() == 0) {
                           tellFriendLabel = getString(R.string.listening_to,
                                                       ActionBarHelper.getAppTitle(this, themeId));
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, tellFriendLabel);

                     } else {
                        Toast toast = Toast.makeText(this,
                                                     R.string.error_could_not_get_selected_item,
                                                     Toast.LENGTH_LONG);
                        toast.show();
                     }
                  } else {
                     Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                                  Toast.LENGTH_LONG);
                     toast.show();
                  }
               }
               break;

            case MENU_TRACK_INFO:
               if (playlist != null) {
                  AudioItem trackItem = playlist.getItem(idx);
                  if (trackItem != null) {
                     trackItem.getTrackType().isLiveStream();
                     pendingTrackInfoItem = trackItem;
                     // showDialog leads to onPrepareDialog, which starts the loader for
                     // pendingTrackInfoItem.
                     showDialog(DIALOG_TRACK_INFO_PROGRESS);
                  }
               }
               break;

            // Downloads through the bound cache service when there is one, otherwise by starting
            // it with a DOWNLOAD intent; AUTOPLAY is true here and false in the cache entry below.
            case MENU_DOWNLOAD:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(idx);
                  if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                     if (audioCacheService != null) {
                        // Live streams and non-cacheable items are skipped in both download
                        // entries.
                        audioCacheService.download(item.getUri(), false, true);
                     } else {
                        Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                                   null,
                                                   Radio103552.this.getApplicationContext(),
                                                   AudioCacheService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item.getUri());
                        intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;

            case MENU_CACHE:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(idx);
                  if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(item.getUri(), false, false);
                     } else {
                        Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                                   null,
                                                   Radio103552.this.getApplicationContext(),
                                                   AudioCacheService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item.getUri());
                        intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;

            case MENU_PURGE:
               // Needs a bound cache service; otherwise nothing happens.
               if (playlist != null && audioCacheService != null) {
                  AudioItem item = playlist.getItem(idx);
                  if (item != null) {
                     audioCacheService.cancelDownload(item.getUri());
                  }
               }
               break;

            case MENU_REMOVE:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(idx);
                  if (item != null) {
                     // Without a bound cache service the delete request is sent as a DELETE intent
                     // instead.
                     if (audioCacheService != null) {
                        audioCacheService.deleteItem(item.getUri());
                     } else {
                        Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
                                                   null,
                                                   Radio103552.this.getApplicationContext(),
                                                   AudioCacheService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item.getUri());
                        startService(intent);
                     }
                  }
               }
               break;

            case MENU_PLAY_TRACK:
               playTrackAt(idx);
               break;

            case MENU_PLAY_TRACK_WITHOUT_CACHING:
               playTrackAt(idx);
               break;

            case MENU_RESUME_CURRENT_TRACK:
               // Acts only when the service holds this playlist and idx is its current track; the
               // service's pause action is then sent.
               if (audioService != null && playlist != null) {

                  // Only act on the track the service is currently on.
                  boolean goodIndex = false;
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx)) {
                     goodIndex = true;
                  }
                  if (goodIndex) {
                     audioService.notifyPlaylistChanged();
                     audioService.setAutoResume(false);

                     Intent playIntent = new Intent(audioService.getPauseAction(), null,
                                                    Radio103552.this, audioService.getClass());
                     startService(playIntent);
                  }
               }
               break;

            case MENU_RESTART_CURRENT_TRACK:
               // Same guard as above; the service's stop action is then sent.
               if (audioService != null && playlist != null) {

                  // Only act on the track the service is currently on.
                  boolean goodIndex = false;
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx)) {
                     goodIndex = true;
                  }
                  if (goodIndex) {
                     audioService.notifyPlaylistChanged();
                     audioService.setAutoResume(false);

                     Intent playIntent = new Intent(audioService.getStopAction(), null,
                                                    Radio103552.this,
                                                    audioService.getClass());
                     startService(playIntent);
                  }
               }
               break;

            case MENU_RESET_PROGRESS:
               // For the current track the service releases it first, and the rows are redrawn
               // even without a cache service; for any other track nothing changes unless the
               // cache service is bound to store progress 0 for that uri.
               if (audioService != null && playlist != null) {
                  boolean refreshList = false;

                  // Reset the stored progress; the current track is first released by the service.
                  boolean goodIndex = false;
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx)) {
                     goodIndex = true;
                  }
                  if (goodIndex) {

                     audioService.notifyPlaylistChanged();
                     audioService.setAutoResume(false);

                     audioService.releaseCurrentTrack();

                     if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getItemUri(idx), 0);
                     }
                     refreshList = true;
                  } else {
                     if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getItemUri(idx), 0);
                        refreshList = true;
                     }
                  }

                  if (refreshList) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            default:
               return super.onContextItemSelected(aItem);
         }

         if (shareIntent != null) {
            startActivity(shareIntent);
         }
         // Reached by every known group after its case, including share, whose intent has just
         // been started.
         handled = true;

      } else {
         handled = super.onContextItemSelected(aItem);
      }
      return handled;
   }

   @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override public void onBackPressed() {
      // The tracker hears about the back press before the superclass finishes the activity.
      ActivityTracker.onActivityBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Managed dialogs are created once per id and reused; onPrepareDialog fills them on each show.
    */
   @Override protected Dialog onCreateDialog(int id) {

      Dialog dialog = null;

      switch (id) {
         case DIALOG_ERROR:
            dialog = DialogFactory.createAboutDialog(this);
            break;

         case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll position.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(Radio103552.this)).setTitle(
                    R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                    android.R.string.ok, new DialogOkListener(this)).setOnCancelListener(
                    new DialogCancelResetListener(this)).create();

            break;

         case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener built with this activity.
            progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));

            dialog = progressDialog;
            break;

         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   /**
    * For the info dialog each field's heading, line and text are shown when the field is non-empty
    * and hidden otherwise, and the title falls back to the no-title string. For the progress
    * dialog a loader is chosen by item kind: stream metadata for live streams, an asset descriptor
    * for assets, file info otherwise.
    */
   @Override protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == DIALOG_TRACK_INFO) {
         // The fields are filled only once the info has arrived.
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
               if (titleText != null) {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     titleText.setText(trackInfoTitle);
                  } else {
                     titleText.setText(getString(R.string.track_has_no_title));
                  }
               }
               View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
               View artistLineView = trackInfoView.findViewById(R.id.artist_line);
               TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                  if (artistHeadingView != null) {
                     artistHeadingView.setVisibility(View.VISIBLE);
                  }
                  if (artistLineView != null) {
                     artistLineView.setVisibility(View.VISIBLE);
                  }
                  if (artistText != null) {
                     artistText.setText(trackInfoArtist);
                     artistText.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (artistHeadingView != null) {
                     artistHeadingView.setVisibility(View.GONE);
                  }
                  if (artistLineView != null) {
                     artistLineView.setVisibility(View.GONE);
                  }
                  if (artistText != null) {
                     artistText.setVisibility(View.GONE);
                  }
               }

               View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
               View albumLineView = trackInfoView.findViewById(R.id.album_line);
               TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                  if (albumHeadingView != null) {
                     albumHeadingView.setVisibility(View.VISIBLE);
                  }
                  if (albumLineView != null) {
                     albumLineView.setVisibility(View.VISIBLE);
                  }
                  if (albumText != null) {
                     albumText.setText(trackInfoAlbum);
                     albumText.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (albumHeadingView != null) {
                     albumHeadingView.setVisibility(View.GONE);
                  }
                  if (albumLineView != null) {
                     albumLineView.setVisibility(View.GONE);
                  }
                  if (albumText != null) {
                     albumText.setVisibility(View.GONE);
                  }
               }

               View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
               View yearLineView = trackInfoView.findViewById(R.id.year_line);
               TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                  if (yearHeadingView != null) {
                     yearHeadingView.setVisibility(View.VISIBLE);
                  }
                  if (yearLineView != null) {
                     yearLineView.setVisibility(View.VISIBLE);
                  }
                  if (yearText != null) {
                     yearText.setText(trackInfoYear);
                     yearText.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (yearHeadingView != null) {
                     yearHeadingView.setVisibility(View.GONE);
                  }
                  if (yearLineView != null) {
                     yearLineView.setVisibility(View.GONE);
                  }
                  if (yearText != null) {
                     yearText.setVisibility(View.GONE);
                  }
               }

               View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                  if (shoutcastHeadingView != null) {
                     shoutcastHeadingView.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastLineView != null) {
                     shoutcastLineView.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastText != null) {
                     shoutcastText.setText(trackInfoShoutcast);
                     shoutcastText.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (shoutcastHeadingView != null) {
                     shoutcastHeadingView.setVisibility(View.GONE);
                  }
                  if (shoutcastLineView != null) {
                     shoutcastLineView.setVisibility(View.GONE);
                  }
                  if (shoutcastText != null) {
                     shoutcastText.setVisibility(View.GONE);
                  }
               }

               View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
               View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
               TextView descriptionText = (TextView) trackInfoView.findViewById(
                       R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                  if (descriptionHeadingView != null) {
                     descriptionHeadingView.setVisibility(View.VISIBLE);
                  }
                  if (descriptionLineView != null) {
                     descriptionLineView.setVisibility(View.VISIBLE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setText(trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);

                     ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                     if (sv != null) {
                        // Posted so the scroll runs after layout; the scroll is restored only when
                        // a description is present.
                        sv.post(new ScrollToPositionRunnable2(Radio103552.this, sv));
                     }

                  }
               } else {
                  if (descriptionHeadingView != null) {
                     descriptionHeadingView.setVisibility(View.GONE);
                  }
                  if (descriptionLineView != null) {
                     descriptionLineView.setVisibility(View.GONE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setVisibility(View.GONE);
                  }
               }
            }
         }
      } else if (id == DIALOG_TRACK_INFO_PROGRESS) {

         AudioItem item = pendingTrackInfoItem;
         if (item != null) {
            if (item.getTrackType().isLiveStream()) {

               pendingTrackInfoItem = item;
               Radio103552MetadataResultHandler streamListener = new Radio103552MetadataResultHandler(this, item);
               StreamMetadataTask remoteTask = new StreamMetadataTask(streamListener);
               // Stored so onDestroy can cancel the request.
               trackInfoTask = remoteTask;
               remoteTask.execute(item.getUri());

            } else {

               pendingTrackInfoItem = item;
               TrackInfoListener listener = new RadioStationInfoListenerA(this, item);
               if (item.isAsset()) {

                  MetadataLoader loader = new MetadataLoader(listener);
                  trackInfoTask = loader;
                  try {
                     String uriString = item.getUri();

                     // Asset uris are relative to the playlist's asset folder when it is set.
                     // Example: folder "music" and uri "a.mp3" open "music/a.mp3".
                     String audioFolder = playlist != null ? playlist.getAssetFolder() : null;
                     if (audioFolder != null && !"".equals(audioFolder)) {
                        uriString = audioFolder + "/" + uriString;
                     }

                     loader.execute(getAssets().openFd(uriString));

                  } catch (final IOException e) {
                     // A failed open clears the request and posts a runnable for the item instead
                     // of acting inside this callback.
                     e.printStackTrace();
                     trackInfoTask = null;
                     pendingTrackInfoItem = null;
                     if (uiHandler != null) {
                        uiHandler.post(new RadioPlaybackStartRunnable(this, item));
                     }
                  }
               } else {
                  FileInfoTask fileTask = new FileInfoTask(listener);
                  trackInfoTask = fileTask;
                  fileTask.execute(item.getUri());
               }
            }
         } else {
            if (uiHandler != null) {
               // With no pending item there is nothing to load, so an error runnable is posted.
               uiHandler.post(new TrackInfoErrorRunnable2(this));
            }
         }
      }
   }

   @Override public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            if (audioService != null) {

               if (audioService != null) {
                  // Play always hands the activity's playlist to the service and names its current
                  // index, or 0 without a playlist, before starting.
                  audioService.setPlaylist(playlist);
                  audioService.notifyPlaylistChanged();

                  // Start the service with the play action.
                  Intent playIntent = new Intent(audioService.getPlayAction(), null,
                                                 Radio103552.this, audioService.getClass());
                  playIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX",
                                      (playlist != null
                                      ? playlist.getCurrentIndex() : 0));
                  // The same PLAYER_TYPE value as the bind intent built in onStart.
                  playIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                  startService(playIntent);
               }
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               Intent playIntent = new Intent(audioService.getPauseAction(), null,
                                              Radio103552.this, audioService.getClass());
               startService(playIntent);
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                              Radio103552.this, audioService.getClass());
               startService(stopIntent);
            }
         } else if (id == R.id.prev) {
            // When the service plays this list the rewind goes to it; otherwise only the local
            // current index moves and the rows are redrawn, without starting playback.
            if (isPlayingPlaylist()) {
               Intent prev = new Intent(audioService.getRewindAction(), null, Radio103552.this,
                                        audioService.getClass());
               startService(prev);
            } else {
               if (playlist != null) {
                  playlist.moveToPrevious();

                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                               Toast.LENGTH_LONG);
                  toast.show();
               }
            }
         } else if (id == R.id.next) {
            // Same split as prev, using the skip action and a manual advance.
            if (isPlayingPlaylist()) {
               Intent next = new Intent(audioService.getSkipAction(), null, Radio103552.this,
                                        audioService.getClass());
               startService(next);
            } else {
               if (playlist != null) {
                  playlist.moveToNext(AdvanceMode.MANUAL);

                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                               Toast.LENGTH_LONG);
                  toast.show();
               }
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
            PlaylistMode playlistMode = currentPlaylistMode();
            if (playlistMode == PlaylistMode.SEQUENTIAL) {
               applyPlaylistMode(PlaylistMode.SHUFFLE,
                                 getString(R.string.audio_shuffle_is_on));
            } else {
               applyPlaylistMode(PlaylistMode.SEQUENTIAL,
                                 getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // The toggle steps on from the mode saved by applyRepeatMode.
            String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
            RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with nothing saved it starts
            // from OFF, so the first tap repeats one track.
            switch (mode) {
               case OFF:
                  applyRepeatMode(RepeatMode.ONE_TRACK,
                                  getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  applyRepeatMode(RepeatMode.ALL_TRACKS,
                                  getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
            }
         }
      }
   }

   /**
    * Inflates the radio controls into their stub, wires the buttons and action bar, restores saved
    * dialog and refresh state, and then either starts a playlist load, builds the playlist
    * directly, or leaves a running manager request alone.
    */
   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
      if (controlsStub != null) {
         controlsStub.setLayoutResource(R.layout.radio_controls);
         // NO_ID keeps the inflated root's own id instead of giving it the stub's id.
         controlsStub.setInflatedId(View.NO_ID);
         View controls = controlsStub.inflate();
         if (controls == null) {
            controlsStub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView) controls.findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // Keep the default text color.
               }
            }
         }
      }

      // The buttons are looked up once here and cached, and this activity handles their clicks.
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
         ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
      }

      ListView listView = getListView();
      // The context menu lists the actions that onCreateContextMenu adds for the pressed row.
      registerForContextMenu(listView);

      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(0x7f333333);
      }

      boolean trackInfoActive;
      if (savedInstanceState != null) {
         boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         // Track info counts as active when a fetch was pending or the dialog was showing.
         trackInfoActive = pendingTrackInfoItem != null ? true : showing;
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
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         trackInfoActive = false;
      }

      needsInitialSync = false;

      // While the manager is still loading or expanding, no new request starts; its result reaches
      // the playlist receiver registered in onStart.
      if (!Radio103552_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio103552_track_types,
                                                    R.array.Radio103552_track_files);
         if (playlistExpandable) {
            needsRefreshAction = true;
            // Normally a saved playlist up to one day old, 86400000 ms, is accepted; with track
            // info being restored the max age is 0.
            startPlaylistLoad(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
         } else {
            // A non-expandable playlist is built straight from the resource arrays and shown at
            // once, with no manager round trip.
            playlist = new PlaylistBuilder(this).setPath("Radio103552/radio_playlist_472732_260045_103552")
                    .setTrackResources(this, R.array.Radio103552_track_files,
                                       R.array.Radio103552_track_titles,
                                       R.array.Radio103552_track_descriptions,
                                       R.array.Radio103552_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
            updateListView(listView);
         }
      } else {
         if (savedInstanceState == null) {
            // On a fresh start during a manager request the flags are recomputed; after recreation
            // they came from the saved state.
            needsRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio103552_track_types, R.array.Radio103552_track_files);
         }
         // The spinner is shown only for an expansion, not for a plain load.
         if (Radio103552_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // Volume keys control the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityTracker.onActivityCreated(this);
      AudioServiceHelper.initialize(this);

      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         // The rotation is recorded only when a default display is returned.
         displayRotation = display.getRotation();
      }
   }

   /**
    * Binds the audio service unless a connection exists or a bind is in flight, always binds the
    * cache service, registers each receiver only if it is absent, and then syncs the controls from
    * the service.
    */
   @Override protected void onStart() {
      super.onStart();

      ActivityTracker.onActivityStarted(this);

      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

      // Read the preferred source type.
      sourceType = PodcastPreferences.getDefaultPlayMode(this);

      if (!serviceConnected && !serviceBinding) {
         serviceBinding = true;
         Intent bindIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null,
                                        Radio103552.this, AudioService.class);
         bindIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
         bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
      }
      // Bound unconditionally here and unbound unconditionally in onStop, so the two calls stay
      // paired.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
         filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
         filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
         filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio103552$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter(
                 "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
         filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio103552$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter(
                 "net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("net.mivorio.dev260045.app472732.Radio103552.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Radio103552$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }

      // Until the connection callback sets audioService, this call does nothing.
      refreshPlaybackUi();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * cache sync, unbinds the services, unregisters the receivers and drops cached views.
    */
   @Override protected void onStop() {
      super.onStop();

      if (playlistExpandable && !Radio103552_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (listTask != null) {
         listTask.cancel(true);
         listTask = null;
      }

      if (serviceConnected) {
         unbindService(audioConnection);
         serviceConnected = false;
         serviceBinding = false;
      }
      unbindService(cacheConnection);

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

      // Cleared so refreshPlaybackUi takes the title from the service and the Stopped branch looks
      // the seek bar up again after a restart.
      trackTitleView = null;
      seekBar = null;

      // No manager result can reach this activity once the receivers are unregistered, so the
      // spinner is stopped here.
      hideRefreshProgress();

      ActivityTracker.onActivityStopped(this);
   }

   @Override protected void onPause() {
      ActivityTracker.onActivityPaused(this);

      super.onPause();

      // Runs on every pause, so the list position is in the preferences before the activity can
      // stop.
      savePositionState();

      retainingConfig = false;
   }

   @Override protected void onResume() {
      super.onResume();

      // Applied once and then cleared, so a later resume does not jump the list back.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityTracker.onActivityResumed(this);
   }

   @Override public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Also kept in the field, where onResume applies it.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (pendingTrackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
      }

      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog's scroll offset is read only while it is showing; otherwise the previous value
      // is not saved.
      if (showingTrackInfo && trackInfoView != null) {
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
      // The keys mirror those read back in onCreate.
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needsRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override protected void onRestoreInstanceState(Bundle inState) {
      super.onRestoreInstanceState(inState);

      // onResume() restores the list from listState if it isn't null.
      listState = inState.getParcelable("listState");
   }

   /**
    * Cancels any info loader, drops the pending item and service reference, and releases the album
    * art drawables.
    */
   @Override protected void onDestroy() {

      ActivityTracker.onActivityDestroyed(this);

      super.onDestroy();

      AudioService lastInstance = audioService;
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      pendingTrackInfoItem = null;

      audioService = null;

      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   @Override public Object onRetainNonConfigurationInstance() {
      // Set while the activity hands itself over to a configuration change; onPause resets it to
      // false.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * The share item is kept only when shareAvailable is set, with its intent from
    * createShareIntent. The refresh item is kept when needsRefreshAction is set, and a progress
    * request made before the menu existed is shown now.
    */
   @Override public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareAvailable) {

         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
            if (provider != null) {

               provider.setShareHistoryFileName("share_history.xml");

               provider.setShareIntent(createShareIntent());
            }
         }

      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);

      if (needsRefreshAction) {
         // Keep the refresh item so the progress view can be shown on it.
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

   @Override public boolean onOptionsItemSelected(MenuItem item) {

      boolean handled = false;

      switch (item.getItemId()) {

         case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

         // The shuffle items leave handled false, so after the mode is applied the item still
         // reaches ActionBarHelper and the superclass.
         case R.id.shuffle_mode_on:
            applyPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

         case R.id.shuffle_mode_off:
            applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

         // The repeat items count as handled only when a playlist exists.
         case R.id.repeat_mode_off:
            if (playlist != null) {
               applyRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null) {
               applyRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null) {
               applyRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;

         case R.id.goto_current_track:
            if (playlist != null) {
               AudioService service = audioService;
            }
            Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
            toast.show();

            handled = true;
            break;

         case R.id.refresh:
            // The position is saved first, so updateListView restores the same rows once the
            // expanded list arrives.
            savePositionState();
            expandPlaylist();
            handled = true;
            break;

         case R.id.stop:
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                              Radio103552.this,
                                              audioService.getClass());
               startService(stopIntent);
            }
            handled = true;
            break;
      }

      if (!handled) {
         handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Prefers the service's now-playing text unless it is empty or the no-track string, appending
    * the uri when the item asks for it. Without a current service track it uses buildTrackLabel on
    * the playlist's current item. With nothing usable it falls back to the app title in the
    * listening_to string.
    */
   private Intent createShareIntent() {
      // Builds the share intent for the current track.
      String tellFriendLabel = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String episodeTitle = audioService.getNowPlayingText();
         if (episodeTitle != null && episodeTitle.length() > 0 &&
             !episodeTitle.equals(getString(R.string.no_track))) {
            tellFriendLabel = getString(R.string.listening_to, episodeTitle);
         }
         AudioItem trackItem = audioService.getCurrentItem();
         if (trackItem != null) {
            if (trackItem.shouldShowUri()) {
               if (tellFriendLabel.length() > 0) {
                  tellFriendLabel += " ";
               }
               tellFriendLabel += trackItem.getUri();
            }
         }

      } else {
         if (playlist != null) {
            int pos = playlist.getCurrentIndex();
            // -1 means the playlist has no current item, which leaves the label empty.
            if (pos != -1) {
               tellFriendLabel = buildTrackLabel(playlist.getCurrentItem());
            }
         }
      }

      if (tellFriendLabel.length() == 0) {
         tellFriendLabel =
                 getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
      }

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, tellFriendLabel);
      return shareIntent;
   }

   /**
    * Shows the progress view on the refresh item, or remembers to once the item exists.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         // The request is consumed once the progress view is on the item; otherwise
         // onCreateOptionsMenu picks up the flag later.
         refreshInProgress = false;
      } else {
         refreshInProgress = true;
      }
   }

   /**
    * Removes the indeterminate progress view.
    */
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      // Cleared even without a menu item, so a later onCreateOptionsMenu does not start a spinner
      // for a finished refresh.
      refreshInProgress = false;
   }

   /**
    * Only for expandable playlists: an EXPANDED status runs the expansion again, a SAVED status
    * reloads with a one-day max age, and any other status does nothing.
    */
   @Override protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityTracker.onActivityRestarted();
         PlaylistStatus status = Radio103552_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            startPlaylistLoad(86400000);
         }
      }
   }

   @Override protected void onUserLeaveHint() {
      AudioService service = audioService;
   }

   /**
    * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
    */
   private static final int DIALOG_ERROR = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

   /**
    * Context menu group ids that select the action; each entry's item id is its row position.
    */
   private static final int MENU_RINGTONE = 1;
   private static final int MENU_NOTIFICATION_SOUND = 2;
   private static final int MENU_ALARM_SOUND = 3;
   private static final int MENU_SHARE = 4;
   private static final int MENU_TRACK_INFO = 6;
   private static final int MENU_DOWNLOAD = 11;
   private static final int MENU_CACHE = 12;
   private static final int MENU_PURGE = 13;
   private static final int MENU_PLAY_TRACK = 14;
   private static final int MENU_PLAY_TRACK_WITHOUT_CACHING = 15;
   private static final int MENU_RESUME_CURRENT_TRACK = 16;
   private static final int MENU_RESTART_CURRENT_TRACK = 17;
   private static final int MENU_RESET_PROGRESS = 18;
   private static final int MENU_REMOVE = 19;

}
