/*
 * Shows a radio playlist as a list with player controls and drives playback by sending Intents to
 * a bound AudioService. onCreate either builds the playlist at once from four track resource
 * arrays or, when the playlist is expandable, asks Radio103645_PlaylistManager to load a saved
 * JSON copy; the result returns by broadcast, and a failed load falls through to expansion.
 * onStart binds the audio and cache services and registers three receivers, and onStop reverses
 * all of this and saves an expandable playlist. Service broadcasts update the title, time text,
 * seek bar and play/pause buttons only while the service is playing this activity's playlist.
 * Shuffle and repeat modes are pushed into the playlist and the service and also kept in the
 * shared preferences file named after AudioActivity.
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

// audio list activity for a radio playlist

public class Radio103645 extends SherlockListActivity
		implements View.OnClickListener
		{
	private static boolean defaultEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button should act
	 * as "up" for the "list" style.
	 */
	private static HomeAsUpPolicy styleHelper = new HomeAsUpPolicy();

	/**
	 * -1 means the theme has not been read yet, so onCreate fetches the stored theme only on the
	 * first pass.
	 */
	int themeId = -1;
	/**
	 * Root of the track info dialog (id 2), inflated in onCreateDialog, filled in onPrepareDialog,
	 * and read for its scroll offset in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop if still set.
	 */
	private Radio103645CacheSyncTask pendingTask;
	/**
	 * Metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it so it does not
	 * outlive the activity.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose metadata is being fetched. It is saved under "GettingTrackInfo", and on
	 * recreation a non-null value marks a network task as pending, which changes the max age that
	 * onCreate passes to loadPlaylist.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * pendingSync lets refreshList start track 0 once; showingTrackInfo decides whether
	 * onPrepareDialog fills the info dialog and whether its scroll offset is saved.
	 */
	boolean pendingSync, showingTrackInfo;
	/**
	 * Replaced in every onStart by the default play mode from PodcastPreferences.
	 */
	PlaybackMode playbackSource = PlaybackMode.STREAM;
	/**
	 * One Toast reused by showToast, so a new shuffle or repeat message replaces the text of the
	 * previous one instead of queuing behind it.
	 */
	private Toast toast = null;
	/**
	 * Null until the audio connection supplies a service and cleared in onDestroy, so the methods
	 * that use it check for null first.
	 */
	AudioService audioService;
	/**
	 * serviceBound and binding together stop onStart from binding the audio service a second time
	 * while a bind is already under way or done.
	 */
	boolean serviceBound = false;
	private boolean binding = false;
	Playlist playlist;
	/**
	 * retainingInstance is set in onRetainNonConfigurationInstance and cleared in onPause; the
	 * three sound flags gate both the context menu entries and the matching handlers.
	 */
	private boolean retainingInstance, ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false;
	/**
	 * shareEnabled gates the context menu "share" entry; shareInMenu decides whether the options
	 * menu keeps its share item with a ShareActionProvider.
	 */
	private boolean shareEnabled = true, shareInMenu = false;
	/**
	 * Added to a list position to get a playlist index; with offset 0, list row 3 is playlist item
	 * 3.
	 */
	private int listOffset;
	/**
	 * Null when the menu has not been created yet or when the refresh item was removed;
	 * showRefreshProgress then defers the spinner through showProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	PlaylistLoadTask playlistTask;
	/**
	 * All three are saved in the instance state and restored in onCreate, so the refresh action
	 * and a pending spinner survive recreation.
	 */
	private boolean showProgressWhenReady, needRefreshAction, playlistExpandable;
	boolean timeHidden = false;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Created on the thread that builds the activity; onPrepareDialog posts error notifiers
	 * through it instead of showing them inline.
	 */
	private final Handler handler = new Handler();
	/**
	 * List view state from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Scroll offset of the info dialog; saved in onSaveInstanceState and reapplied by
	 * ScrollPositionRestorer after the description is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata shown by the info dialog; each value is saved and restored so the dialog can be
	 * refilled after recreation, and an empty or null value hides its section.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
			trackInfoDescription;

	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Last text passed to setTrackTitle; it is saved, reapplied in onCreate, and compared with the
	 * no_track string when playback stops.
	 */
	String statusText;

	// connection to the audio cache service
	boolean cacheFlag;

	/**
	 * The connection object receives this activity when it is built.
	 */
	private ServiceConnection audioConnection = new Radio103645AudioServiceConnection(this);

	AudioCacheService audioCacheService;

	/**
	 * Bound in every onStart and unbound in every onStop.
	 */
	private ServiceConnection cacheConnection = new Radio103645CacheServiceConnection(this);

	// cache service broadcasts are ignored
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio103645 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	// receiver for the results of SetRingtoneService

	public class SetRingtoneReceiver extends BroadcastReceiver {

		/**
		 * Tells apart the two actions that onStart registers this receiver for; neither branch
		 * changes the activity.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	// creates an Intent that sets one of the ringtones
	// and passes it to SetRingtoneService

	private void setRingtone(int index, int ringtoneType) {
		// Checks, in order, that external storage is mounted, that a playlist exists, that the
		// index is valid, that the item is not a live stream, and that a ringtone request runs on
		// a device with phone service. Only when all of these pass does it start
		// SetRingtoneService with the item, the playlist's asset folder and the ringtone type; the
		// outcome returns as a broadcast to SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// storage is mounted
			if (playlist != null) {
				AudioItem selectedItem = null;
				// An out-of-range index leaves selectedItem null, which leads to the "could not
				// get selected item" toast below.
				if (playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				if (selectedItem != null)  {
					if (selectedItem.getTrackType().isLiveStream()) {
						// unable to set a live stream
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Unable to set ringtone on Wi-Fi only device
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The service gets the asset folder as well as the item, so an
						// asset-relative URI can be resolved.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// external storage not available
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	// returns the display name for a ringtone type

	private String getRingtoneTypeName(int type) {
		// Maps the three RingtoneManager types to display strings for toast messages; any other
		// value throws IllegalArgumentException, so callers must pass only TYPE_RINGTONE,
		// TYPE_NOTIFICATION or TYPE_ALARM.
		String messageArg;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			messageArg = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			messageArg = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			messageArg = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return messageArg;
	}

	// returns true if the audio cache already holds a file for the given URI

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the service maps it to; with the cache service unbound this returns false even if
		// the file is on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// returns the full item title for an AudioItem

	private String getNowPlayingText(AudioItem item) {
		// Builds "title (artist, album, year)" from whichever parts are non-empty, then appends
		// the URI when the item asks for it. For example, title "Song", artist "A", no album and
		// year "1999" give "Song (A, 1999)". An item with no title falls back to its URI alone,
		// and a null item gives an empty track text; every result is passed through the
		// listening_to format string.
		String trackText = "";
		String title = item != null ? item.getTitle() : null;
		if (title != null && title.length() > 0) {
			// we have a title
			trackText = title;
			String trackArtist = item.getArtist(), trackAlbum = item.getAlbum(), trackYear = item.getYear();
			boolean hasArtist = trackArtist != null && trackArtist.length() > 0,
					hasAlbum = trackAlbum != null && trackAlbum.length() > 0,
					hasYear = trackYear != null && trackYear.length() > 0;
			if (hasArtist || hasAlbum || hasYear) {
				// we have at least one album, artist or year
				trackText += " (";
				if (hasArtist) {
					trackText += trackArtist;
					if (hasAlbum) {
						trackText += ", " + trackAlbum;
					}
					if (hasYear) {
						trackText += ", " + trackYear;
					}
				} else if (hasAlbum) {
					trackText += trackAlbum;
					if (hasYear) {
						trackText += ", " + trackYear;
					}
				} else if (hasYear) {
					trackText += trackYear;
				}
				trackText += ")";
			}
			// The URI is appended only in the titled branch; untitled items already show the URI
			// as their whole text.
			if (item.shouldShowUri()) {
				// it's a stream, so append its URL
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += item.getUri();
			}
		} else if (item != null) {
			// no title
			// so use url if that's available
			String url = item.getUri();
			if (url != null && url.length() > 0) {
				trackText = item.getUri();
			}
		}
		return getString(R.string.listening_to, trackText);
	}

	// returns true if the device we're running on has phone service and false if not

	private boolean hasPhone() {
		// A missing TelephonyManager counts as having phone service, so the ringtone option stays
		// available in that case.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// loads a playlist from storage
	/* parameter:
	 * maxAge = maximum age of the saved playlist file in milliseconds
	 */

	private void loadPlaylist(long maxAge) {
		// Asks the playlist manager to read the saved playlist file if it is no older than maxAge.
		// The reply comes to PlaylistManagerReceiver: PLAYLIST_LOADED goes to notifyPlaylistLoaded
		// and PLAYLIST_NOT_LOADED triggers expandPlaylist.
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.LOAD", null,
				this, Radio103645_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103645_playlist.json");
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	// expands a playlist from the track resources

	final void expandPlaylist() {
		// Builds a playlist that has the path and modes but no track resources, hands it to the
		// manager as its current playlist, and passes the four resource array ids so the manager
		// fills it in the background. The manager also saves the result, and its PLAYLIST_EXPANDED
		// broadcast leads to notifyPlaylistExpanded. The Intent uses the application context.
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio103645_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
				.setPath("Radio103645/radio_playlist_472732_260045_103645")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		// A null build result keeps the old playlist on screen and shows no spinner.
		if (newList != null) {
			// hand the new playlist to the playlist manager
			Radio103645_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103645_track_files);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103645_track_titles);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103645_track_descriptions);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103645_track_types);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103645_playlist.json");
			// tell the playlist manager to save the expanded playlist it creates
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// display an indeterminate progress spinner in place of the normal refresh icon
			// so the user knows something is happening
			showRefreshProgress();
		} else {
			// unable to create a new playlist
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// keep displaying the old list
			refreshList(getListView());
		}
	}

	/**
	 * The playlist must be set as the manager's current playlist before the service starts, since
	 * the SAVE Intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.SAVE", null,
				this, Radio103645_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103645_playlist.json");
		// hand the current playlist to the playlist manager
		Radio103645_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its pixel offset from the top in this activity's private
	 * preferences, so that refreshList can restore them with setSelectionFromTop; for example, row
	 * 12 scrolled 40 px up is stored as 12 and -40. The player state name and current index are
	 * stored as well when a playlist exists.
	 */
	private void saveListState() {
		// save current scroll position
		int listIndex = getListView().getFirstVisiblePosition(), y;
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, so the offset falls back to 0.
		y = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", y);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before any later read.
				editor.commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when the activity is loaded */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		if (playerControls != null) {
			// NO_ID keeps whatever id the inflated layout root already has, instead of replacing
			// it with the stub's inflated id.
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(ViewStub.NO_ID);
			View v = playerControls.inflate();
			if (v == null) {
				// player not inflated, so set ViewStub to gone
				playerControls.setVisibility(View.GONE);
			} else {
				// controls have been inflated
				TextView title = (TextView) v.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A parse failure is ignored, leaving the layout's own text colour.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}

	    /*
	     * Initialize player control buttons
	     * and set OnClickListeners for each
	     */
		playButton = (ImageButton) findViewById(R.id.play);
		// The controls layout might not contain every button, so each listener is attached only if
		// the view was found.
		if (playButton != null) playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

	    /*
	     * If current themeId value is -1, get the stored ActionBar themeId
	     */

		if (themeId == -1) {
			// Reads the stored theme only when themeId is still -1.
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			// apply the list style and the selected theme
			ActionBarHelper.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);

		// get background frosting view
		View layersView = findViewById(R.id.background_frosting);
		if (layersView != null) {
			// Half-transparent dark grey overlay behind the list.
			layersView.setBackgroundColor(0x7F333333);
		}

		// Set when the saved state shows a metadata fetch was under way; it then stops onCreate
		// from allowing a 24-hour-old saved playlist.
		boolean networkTaskPending = false;

		if (savedInstanceState != null) {
			//	restore saved instance state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A non-null item means dialog 3 was fetching metadata when the activity was
			// destroyed.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				networkTaskPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the player title line without waiting for the service.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// pendingSync is checked in refreshList to start playback once the playlist is shown
		pendingSync = false;

		// When the playlist manager is already loading or expanding, no new request is started;
		// the broadcast from the running job will deliver the playlist.
		if (!Radio103645_PlaylistManager.isLoadingOrExpanding(this)) {
			// playlist manager not running, so load or build the playlist here
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio103645_track_types,
					R.array.Radio103645_track_files);
			if (playlistExpandable) {
				// the playlist can be expanded, so offer the refresh action
				// and load the saved playlist
				needRefreshAction = true;
				// 86400000 ms is 24 hours, so a saved playlist up to a day old is accepted; while
				// the info dialog is open or a metadata fetch is pending, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !networkTaskPending ? 86400000L : 0);
			} else { // create the list now from the track resources
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and shown at once, with no manager round trip.
				playlist = new PlaylistBuilder(this)
						.setPath("Radio103645/radio_playlist_472732_260045_103645")
						.setTrackResources(this, R.array.Radio103645_track_files,
								R.array.Radio103645_track_titles,
								R.array.Radio103645_track_descriptions,
								R.array.Radio103645_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// playlist manager is running
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio103645_track_types,
						R.array.Radio103645_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only expansion shows the spinner; a running load does not.
			boolean running = Radio103645_PlaylistManager.isExpanding(this);
			if (running) {
				// playlist manager will be sending a result, so display the progress spinner
				showRefreshProgress();
			}
		}

		// ensure that audio controls are mapped to music volume stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ActivityTracker is told about each lifecycle step; here, creation.
		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);

		// remember the initial rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

	}

	// shows either the play or the pause button

	private void updatePlayPauseButtons(boolean isActive) {
		// Pause shows and play hides only when the caller reports activity and the service is
		// playing this playlist; in every other case the opposite. For example, an active service
		// playing another playlist still shows play. Buttons cleared or not found earlier are
		// looked up again.
		boolean isPlaying = isActive && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// handle click / touch events for some buttons

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					// start playing music
					if (audioService != null) {
						// The service is handed this playlist before the play Intent, so the
						// TRACK_INDEX extra refers to this list.
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent intent = new Intent(audioService.getPlayAction(), null, this,
								audioService.getClass());
						// Without a playlist the request falls back to track 0.
						int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
						intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackIndex);
						// Same player type value that onStart sends when binding.
						intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;
				case R.id.pause:
					// pause music
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					break;
				case R.id.stop:
					// stop playback
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					break;
				case R.id.prev:
					// previous track
					if (isPlayingThisPlaylist()) {
						startService(new Intent(audioService.getRewindAction(), null, this,
								audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.moveToPrevious();
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
					}
					break;
				case R.id.next:
					// skip to next track
					if (isPlayingThisPlaylist()) {
						startService(new Intent(audioService.getSkipAction(), null, this,
								audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.moveToNext(AdvanceMode.MANUAL);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
					}
					break;
				case R.id.indicator_shuffle_box:
					// toggle shuffle status when the indicator icon is touched
					PlaylistMode mode = getPlaylistMode();
					if (mode == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					// cycle repeat state when the indicator icon is touched, from the mode saved by
					// setRepeatMode
					String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
					// valueOf throws if the stored name is not a RepeatMode constant; an absent
					// value counts as OFF.
					RepeatMode rptMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
					// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step saved and
					// announced by setRepeatMode.
					switch (rptMode)
					{
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF,
									getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the list position that onCreateContextMenu put there, and the group
		// id selects the action; adding listOffset turns the position into a playlist index. An
		// item id of -1 or an unknown group goes to the superclass.
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					// Groups 1 to 3 check their flag again, so a disabled sound type does nothing
					// even if its entry is chosen.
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
						Intent intent;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								String shareText = getNowPlayingText(selectedItem);
								// With an empty text the share falls back to "listening to" plus
								// the app title.
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							// Storing the item before showDialog(3) matters: onPrepareDialog reads
							// pendingTrackInfoItem to decide which metadata task to start.
							pendingTrackInfoItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				case 11: {
					// download the item and play it when done
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						// Only cacheable, non-live items are downloaded.
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// With the cache service bound, the download is requested directly
								// and the break leaves the whole switch; otherwise a DOWNLOAD
								// Intent with the AUTOPLAY extra starts the service.
								audioCacheService.download(selectedItem.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				}
				case 12: {
					// download the item without playing it
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				}
				case 13: {
					// Cancelling needs the bound cache service; there is no Intent fallback here.
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				}
				case 14:
					// Groups 14 and 15 both start playback at the chosen index.
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pausing acts only when the service plays this playlist and the chosen index
					// is its current item; auto-resume is turned off first.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18: {
					// Resets the saved progress of the item to 0. If it is the track being played,
					// the service also releases it; the list is redrawn only when something was
					// changed.
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.releaseCurrentTrack();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					// delete the cached file of the item
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// A bound cache service deletes directly and the break leaves the
							// switch; otherwise a DELETE Intent is sent to the cache service.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedItem.getUri());
								break;
							}
							Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			// Every group handled above reports true, even when its flag stopped any action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu being registered only for the list view in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The menu item id stores the list position, not the playlist index;
				// onContextItemSelected adds listOffset back.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs phone service.
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	// returns true if this playlist is being played by the audio service

	final boolean isPlayingThisPlaylist() {
		// Compares playlists with isSamePlaylist, so an equal playlist held as a different
		// instance by the service still counts.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Applies the mode to the service and the local playlist, persists it for the repeat
	 * indicator's next cycle, and shows a toast only for a non-empty message; menu callers pass
	 * null and get none.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"net.mivorio.dev260045.app472732.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Changes both the local playlist and the service's playlist, which may be a separate
	 * instance, then persists the mode for getPlaylistMode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"net.mivorio.dev260045.app472732.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws if the stored name is not a PlaylistMode constant.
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
	 * Sets the text on the shared Toast and shows it again; null or empty messages are ignored.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	// shows the progress spinner in place of the refresh item,
	// or remembers to do so once the menu is ready

	private void showRefreshProgress() {
		// Without a menu item yet, the request is remembered and onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {
			showProgressWhenReady = true;
		}
	}

	/**
	 * Clears the deferred flag as well, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressWhenReady = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the list view state is read here; the other saved values were restored in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		// get saved list state, if any
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// restore previous list state if there is one
		if (listState != null) {
			// Applied once so that a later resume does not jump back to an old position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Saving on each pause means refreshList can restore the position after a rebuild or
		// restart.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so a resume without recreation sees the same state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise the last stored
		// value is saved.
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu, then the default menu, dropping the share item unless
		// shareInMenu and the refresh item unless needRefreshAction. A spinner requested before
		// the menu existed is applied once refreshMenuItem is found.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// binds a share provider to the share item
		if (shareInMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share Intent is built once here, from the playback state at menu
					// creation.
					Intent intent = createShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			// remove the share button since sharing is disabled
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Uses the service's now-playing text when it has a current track, unless that text equals
	 * no_track, and appends the item's URI when the item asks for it. Otherwise it describes the
	 * local playlist's current item, and if nothing produced text it falls back to the app title.
	 */
	private Intent createShareIntent() {
		String listeningToText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				listeningToText = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShowUri()) {
				if (listeningToText.length() > 0)  {
					listeningToText += " ";
				}
				listeningToText += currentItem.getUri();
			}
		} else {
			// An index of -1 means the playlist has no current item.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				listeningToText = getNowPlayingText(playlist.getCurrentItem());
			}
		}

		// text is empty if the above state tests don't set it: insert a generic message
		if (listeningToText.length() == 0) {
			listeningToText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		// create intent that sends share request
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
		return sendIntent;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle item selection
		boolean result = true;
		// Items that leave result false go on to ActionBarHelper and then to the superclass.
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.share:
				Intent sendIntent = createShareIntent();
				startActivity(sendIntent);
				break;
			case R.id.refresh:
				// user selected Refresh button, so save the list position
				saveListState();
				// rebuild the playlist
				expandPlaylist();
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				result = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					result = false;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				result = false;
		}

		if (!result) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the about dialog, id 2 the track info dialog and id 3 the "getting track info"
		// spinner; any other id goes to the superclass.
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field because onPrepareDialog fills this view each time the dialog is
				// shown.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio103645TrackInfoCloseListener(this))
						.setOnCancelListener(new Radio103645TrackInfoCloseListener(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the spinner goes to a listener that is given this activity.
				progressDialog.setOnCancelListener(new Radio103645TrackInfoProgressCancelListener(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
		 // For dialog 2 each of five sections (artist, album, year, shoutcast, description) shows
		 // its heading, divider and text only when its value is non-empty and is hidden otherwise.
		 // For dialog 3 it starts the metadata task that matches the pending item's kind.
		 super.onPrepareDialog(id, dialog);
		 if (id == 2) {
			 if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title is replaced by the track_has_no_title text rather than
					// hidden.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading, line;
				TextView textView;
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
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
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting delays the scroll until after layout, when the new text
							// height is known; the offset is restored only when a description is
							// shown.
							scrollView.post(new ScrollPositionRestorer(this, scrollView));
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
		 } else if (id == 3) {
			/*
			 * Start a task that gets the metadata of the pending track
			 */
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams go to StreamMetadataTask with the remote URI. Assets are read
				// through an asset file descriptor by MetadataLoader, and other items go to
				// FileInfoTask with their URI. Each task is stored in trackInfoTask so onDestroy
				// can cancel it.
				if (item.getTrackType().isLiveStream()) {
					// item is a streaming url
					pendingTrackInfoItem = item;
					RemoteCallback callback = new RemoteCallback(this, item);
					StreamMetadataTask task = new StreamMetadataTask(callback);
					trackInfoTask = task;
					String remoteUri = item.getUri();
					task.execute(remoteUri);
				} else {
					pendingTrackInfoItem = item;
					LocalCallback callback = new LocalCallback(this, item);
					if (item.isAsset()) {
						// item is a local asset
						MetadataLoader loader = new MetadataLoader(callback);
						trackInfoTask = loader;

						// concatenate the asset folder name with the file name to get the full path
						try {
							String localUri = item.getUri();
							String folder = playlist != null ? playlist.getAssetFolder() : null;
							// For folder "music" and URI "a.mp3" the asset path is "music/a.mp3";
							// an empty or null folder leaves the URI as it is.
							if (folder != null && !"".equals(folder)) {
								localUri = folder + "/" + localUri;
							}
							loader.execute(getAssets().openFd(localUri));
						} catch (IOException e) {
							e.printStackTrace();
							// On an unopenable asset both fields are cleared and the error toast
							// is posted through the handler.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							// notify user
							if (handler != null) {
								handler.post(new TrackInfoErrorNotifier(this, item));
							}
						}
					} else {
						// item is a file
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						String localUri = item.getUri();
						task.execute(localUri);
					}
				}
			} else if (handler != null) {
				// Without a pending item, a "no track info" notice is posted instead of starting a
				// task.
				handler.post(new NoTrackInfoNotifier(this));
			}
		 }
	 }

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackNum = listOffset + position;
		// A negative index would come only from a negative offset, and is skipped.
		if (trackNum >= 0) {
			playTrack(trackNum);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService srv = audioService;
		if (trackInfoTask != null) {
			// Cancelling with interruption stops a metadata fetch that would otherwise report to a
			// destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	// binds the audio service and registers the broadcast receivers

	@Override
	protected void onStart() {
		// The audio service is bound only when neither bound nor already binding, but the cache
		// service is bound every time, matching the unconditional unbind in onStop. Each receiver
		// is created and registered only while its field is null, and onStop unregisters it and
		// nulls the field again.
		super.onStart();

		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !binding) {
			// start and bind the service
			binding = true;
			Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null,
					this,
					AudioService.class);
			// The bind Intent carries the START action and a player type.
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			// wait for broadcasts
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

		if (setRingtoneReceiver == null) {
			// wait for broadcasts
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// wait for broadcasts
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date at once if the service is already connected from an
		// earlier start.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		// An expandable playlist is saved on each stop unless the manager is already saving or
		// expanding, so that onRestart can reload it.
		super.onStop();

		if (playlistExpandable && !Radio103645_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			binding = false;
		}
		// Paired with the bind made in each onStart.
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

		// don't hold a pointer to either the track title view or seek bar
		trackTitleView = null;
		seekBar = null;

		// Removes the spinner and clears the deferred flag, since a new menu is built after the
		// restart.
		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);

	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/* responds to changes in audio service state
	 * filters actions for now playing text, seek position, and player state
	 * updates player UI elements only if this playlist is active
	 */

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio103645 radio;

		// constructor

		public AudioServiceReceiver(Radio103645 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless the service is playing this activity's playlist,
			// so another playlist's playback never changes these controls.
			String action = intent.getAction();
			if (radio.isPlayingThisPlaylist()) {
				// this playlist is active, so update playback status on player UI
				if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
					intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or is not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
						// Preparing shows the new title, switches to the pause button, stops the
						// time blinking and resets the seek bar and time to zero.
						case Preparing:
							// setting track title
							if (radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}
							radio.updatePlayPauseButtons(true);
							if (radio.timeCurrentView != null && radio.playbackTimer != null) {
								radio.playbackTimer.stopBlinking();
								radio.timeCurrentView.setVisibility(View.VISIBLE);
							}
							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setTimeText("0:00");
							break;
						case Playing:
							// change play/pause buttons
							radio.updatePlaybackUi();
							radio.updatePlayPauseButtons(true);
							if (radio.timeCurrentView != null && radio.playbackTimer != null) {
								radio.playbackTimer.stopBlinking();
								radio.timeCurrentView.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							// Pausing makes the time text blink until playback resumes or stops.
							radio.updatePlayPauseButtons(false);
							if (radio.playbackTimer != null) {
								radio.playbackTimer.startBlinking();
							}
							break;
						case Stopped:
							// The seek bar is looked up again because onStop clears the field.
							if (radio.seekBar == null) {
								radio.seekBar = (SeekBar) findViewById(R.id.seekbar);
							}
							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setTimeText("0:00");
							radio.updatePlayPauseButtons(false);
							if (radio.timeCurrentView != null && radio.playbackTimer != null) {
								radio.playbackTimer.stopBlinking();
								radio.timeCurrentView.setVisibility(View.VISIBLE);
							}
							// The title is blanked on stop unless it already shows no_track.
							if (radio.statusText != null
									&& !radio.statusText.equals(getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
							break;
						default:
							break;
					}
					// The list is redrawn after every state change so row indicators match the
					// player.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						// The seek bar is updated only when present, but the time text is updated
						// either way.
						int seekPosition = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(seekPosition);
						radio.setTimeText(TimeFormatter.formatTime(seekPosition));
					} else {
						int seekPosition = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.formatTime(seekPosition));
					}
				} else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
					// An empty text becomes no_track; while the service is stopped and the title
					// shows something other than no_track, the new text is replaced by a blank
					// line.
					if (text == null || text.length() == 0) {
						text = radio.getString(R.string.no_track);
					} else if (radio.audioService != null &&
							radio.audioService.getState() == PlayerState.Stopped &&
							radio.statusText != null &&
							!radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
					radio.setTrackTitle(text);
				} else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {

				} else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
					String msg = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
					if (msg != null) {
						radio.setTrackTitle(msg);
					}
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio103645 radio;

		public PlaylistManagerReceiver(Radio103645 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// handle results of playlist loading or expansion
			String action = intent.getAction();
			// True when the service has no playlist or holds the same playlist as the activity;
			// this is decided before the new playlist replaces the field.
			boolean updateAudioService = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				radio.notifyPlaylistLoaded(Radio103645_PlaylistManager.getCurrentPlaylist(), updateAudioService);
			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or stale saved playlist triggers a fresh expansion from the track
				// resources.
				radio.expandPlaylist();
			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				radio.notifyPlaylistExpanded(Radio103645_PlaylistManager.getCurrentPlaylist(), updateAudioService);
			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws on an unknown status name; of all statuses only
					// ERROR_EXPANDING has an effect, hiding the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							radio.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	// hands a new playlist to the audio service, keeping the service's current track and player state

	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds another playlist entirely, it returns without changes. If it holds
		// a different instance of the same playlist, the service's position is carried into the
		// new list: its own index if that still names the service's current item, otherwise a
		// search of the new list by item and then by URI. The player state is copied, and the new
		// playlist is handed to the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Callers assign the playlist field before calling, so this checks whether the
				// service already holds the new instance.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int servicePosition = servicePlaylist.getCurrentIndex();
					if (servicePosition == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(servicePosition),
							audioService.getCurrentItem())) {
						AudioItem servicePlayerItem = audioService.getCurrentItem();
						if (servicePlayerItem != null) {
							servicePosition = newPlaylist.indexOfItem(servicePlayerItem);
							if (servicePosition == -1) {
								servicePosition = newPlaylist.indexOfUri(servicePlayerItem.getUri());
							}
						} else {
							servicePosition = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(servicePosition)) {
						newPlaylist.setCurrentIndex(servicePosition);
					}
				}
				// sync play state
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	// handles a successfully expanded playlist

	private void notifyPlaylistExpanded(Playlist expandedPlaylist, boolean updateAudioService) {
		// Repeat is set to OFF and the shuffle mode comes from getPlaylistMode; the spinner is
		// hidden even when no playlist arrived.
		RepeatMode repeatMode = RepeatMode.OFF;
		PlaylistMode playlistMode = getPlaylistMode();
		if (expandedPlaylist != null) {
			playlist = expandedPlaylist;
			playlist.setRepeatMode(repeatMode);
			playlist.setPlaylistMode(playlistMode);
			syncServicePlaylist(playlist);
			refreshList(getListView());
			if (updateAudioService) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
			}
		}

		hideRefreshProgress();
	}

	/**
	 * Like notifyPlaylistExpanded, but it also saves the playlist again, refreshes the player
	 * controls and restarts time blinking when the service is paused on this playlist.
	 */
	private void notifyPlaylistLoaded(Playlist loadedPlaylist, boolean updateAudioService) {
		RepeatMode repeatMode = RepeatMode.OFF;
		PlaylistMode playlistMode = getPlaylistMode();
		if (loadedPlaylist != null) {
			playlist = loadedPlaylist;
			playlist.setRepeatMode(repeatMode);
			playlist.setPlaylistMode(playlistMode);
			syncServicePlaylist(playlist);

			// refresh the list view
			refreshList(getListView());

			// Saving right after loading rewrites the saved file from the playlist just received.
			savePlaylist();

			if (updateAudioService) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
			}

			updatePlaybackUi();
			if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlayerState.Paused) {
				if (playbackTimer != null)  {
					playbackTimer.startBlinking();
				}
			}
		}
	}

	// refreshes and reloads the ListView from
	// the active Playlist object

	final private void refreshList(ListView lv) {
		// Creates the adapter only once and later swaps in the current playlist, then restores the
		// saved scroll position. If pendingSync is set and the service is idle, or stopped on
		// another playlist, track 0 is started; the flag is cleared either way.
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103645));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// try to restore scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int lvIndex = prefs.getInt("listIndex", 0),
						lvTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lvIndex, lvTop);
			}
			// start the first track if the service is idle, or stopped on another playlist
			if (pendingSync && playlist != null && audioService != null) {
				boolean activityIsMainPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isStopped() && !activityIsMainPlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	// plays the track at the specified index

	void playTrack(int index) {
		// Needs the list adapter set by refreshList, since the item is read through it. The
		// service gets the playlist and a play Intent for the index; if not yet bound, the same
		// Intent is used to bind, otherwise the controls are refreshed at once.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
				startService(intent);
				// clear track title view so it will be looked up again
				trackTitleView = null;
				if (!serviceBound) {
					binding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	private void setTrackTitle(String text) {
		// The text is stored even when the view is missing, so it can be saved and reapplied
		// later.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void updatePlaybackUi() {
		// Only acts while the service plays this playlist. A position of -1 shows "0:00". While
		// playing, the position updater is posted to run 1000 ms later on the time view. The title
		// is refreshed only when the title view is not cached.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// setting track title
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getCurrentPosition();
				if (seekPosition == -1) {
					setTimeText("0:00");
				} else {
					setTimeText(TimeFormatter.formatTime(seekPosition));
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						int delay = 1000;
						timeCurrentView.postDelayed(positionUpdater, delay);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			// Looked up lazily, so the field fills on first use after onCreate.
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Drives the blinking of the time text; receivers start it on pause and stop it on other
	 * states.
	 */
	ProgressTimer playbackTimer = new ProgressTimer(new TimerCallback(this));

	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist, the manager's stored status decides: EXPANDED runs a new
		// expansion and SAVED reloads the file with a 24-hour max age.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Radio103645_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Posted by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new Radio103645PositionUpdater(this);

}
// END OF CLASS
