/*
 * List activity for a radio playlist. It binds to the audio and audio cache services, gets its
 * playlist from the playlist manager service, and shows playback controls, a time display and
 * track info dialogs. onStart binds both services and registers three receivers; onStop saves the
 * playlist, unbinds and unregisters, so broadcasts only reach the activity between those calls.
 * Loading is asynchronous: requestPlaylistLoad or expandPlaylist start the manager, whose replies
 * return through the playlist receiver, which swaps in the new playlist and syncs it with the
 * service. Title, refresh spinner and track info survive recreation through the instance bundle,
 * and list position and modes are kept in shared preferences.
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
 * The play, pause and stop buttons wired in onCreate report to onClick, which also handles the
 * prev, next, shuffle and repeat ids.
 */
public class Radio103617 extends SherlockListActivity implements View.OnClickListener
{
	// Dialogs created with onCreateDialog
	private static final int STANDARD_DIALOG = 0;
	/**
	 * Built once in onCreateDialog and filled again from the trackInfo fields in onPrepareDialog
	 * each time it is shown.
	 */
	private static final int FILE_INFO_DIALOG = 2;
	/**
	 * Showing this dialog is what starts the track info fetch, in onPrepareDialog.
	 */
	private static final int PROGRESS_DIALOG = 3;

	// Menu item group ID's for context menu
	private static final int RINGTONE_GROUP_ID = 1;
	/**
	 * Group ids passed to menu.add, with the raw list position as the item id.
	 * onContextItemSelected switches on the group and adds listOffset to the item id to get the
	 * playlist index.
	 */
	private static final int NOTIFICATION_GROUP_ID = 2;
	private static final int ALARM_GROUP_ID = 3;
	private static final int SHARE_TRACK_GROUP_ID = 4;
	private static final int TRACK_INFO_GROUP_ID = 6;
	/**
	 * onCreateContextMenu adds none of the groups from here down, but onContextItemSelected still
	 * handles each of them.
	 */
	private static final int PLAY_GROUP_ID = 14;
	private static final int DOWNLOAD_GROUP_ID = 15;
	public static final int PAUSE_GROUP_ID = 16;
	public static final int STOP_GROUP_ID = 17;
	public static final int RESET_GROUP_ID = 18;
	public static final int REMOVE_FROM_CACHE_GROUP_ID = 19;
	public static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	public static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
	public static final int BACKGROUND_DOWNLOAD_GROUP_ID = 12;

	/**
	 * Shared by all instances; onCreate asks it, with the key "list", whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

	/** ID of action bar theme. */
	int themeId = -1;

	/** The current playlist. */
	Playlist playlist;

	/**
	 * Overwritten in every onStart with the default play mode from the preferences.
	 */
	PlaybackMode sourceType = PlaybackMode.STREAM;

	/** Reused for short status messages. */
	private Toast toast = null;

	/** Service that plays podcast. */
	AudioService audioService;

	/** Service that handles downloading to sdcard */
	AudioCacheService cacheService;

	boolean cacheBound;

	PlaylistLoadTask playlistLoader;

	/** Task run in background. */
	private CacheSyncTaskTwo backgroundTask;

	/**
	 * Set while the activity is being recreated for a configuration change.
	 */
	private boolean retainingConfig;

	private static boolean enabledFlag = true;

	/** True if AudioService is bound. */
	boolean serviceBound = false;

	/** True if bind is in progress. */
	private boolean bindRequested = false;

	/**
	 * The ringtone, notification and alarm items are only added, and only acted on, while their
	 * flag is true. With these initial values they never appear.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	/**
	 * With this value the share item is added to every track's context menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean shareActionEnabled = false;
	
	boolean timeHidden = false;

	/** Progress bar seek position. */
	SeekBar seekBar;
	
	/**
	 * Looked up lazily by setCurrentTimeText. stopTimeBlink does nothing while this is still
	 * null.
	 */
	TextView currentTimeView;

	/** Displays the title of current track. */
	private TextView trackTitleView;

	/**
	 * Cleared of its image and background in onDestroy.
	 */
	private ImageView frostingView;

	/** Play button */
	private ImageButton playButton;

	/** Pause button */
	private ImageButton pauseButton;

	/** Stop button */
	private ImageButton stopButton;

	/**
	 * Registered in onStart only when null and set back to null in onStop, so each start registers
	 * exactly one instance.
	 */
	private Radio103617$PlaylistManagerReceiver playlistReceiver;

	/** Helper to bind and unbind from audio service. */
	private ServiceConnection audioConnection = new AudioServiceConnection4(this);

	/** Helper to bind and unbind from audio cache service. */
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

	/**
	 * Preference key used to remember list position.
	 */
	private static final String LIST_INDEX_KEY = "listIndex";
	/**
	 * Pixel offset of the first visible row, kept with LIST_INDEX_KEY in the activity's own
	 * preferences so that refreshListView can restore the exact scroll position.
	 */
	private static final String LIST_TOP_KEY = "listTop";

	/**
	 * Preference key used to remember last playing state.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";

	/**
	 * Preference key used to remember last playing track.
	 */
	private static final String CURRENT_TRACK_KEY = "currentTrack";

	/**
	 * Used to show or hide a progress bar for refreshing playlist.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept. It is set true for
	 * expandable playlists.
	 */
	private boolean refreshActionNeeded;

	/**
	 * Saved across recreation; while it is true, onCreate asks for the playlist with a maximum age
	 * of zero instead of 24 hours.
	 */
	boolean showingTrackInfo;

	/**
	 * Cleared in onCreate. While set, refreshListView may start track 0 once both playlist and
	 * service are present.
	 */
	boolean startPlaybackPending;

	/**
	 * Used to remember where the track info dialog in scrolled.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo strings are saved in the instance bundle and written into the info dialog by
	 * onPrepareDialog.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Used to get track info.
	 */
	AudioItem trackInfoItem;
	/**
	 * Cancelled and cleared in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Registered in onStart when null and unregistered and nulled in onStop.
	 */
	private Radio103617$AudioServiceReceiver audioReceiver;

	/** Receiver for results of setting a ringtone. */
	private Radio103617$SetRingtoneReceiver ringtoneReceiver;

	/** Used to post track info dialogs later. */
	private final Handler uiHandler = new Handler();

	/**
	 * Used to show track info.
	 */
	private View trackInfoView;

	/**
	 * Captured by onSaveInstanceState or onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable savedListState;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item. Until then showRefreshProgress only
	 * records a pending spinner in refreshInProgress.
	 */
	private MenuItem refreshMenuItem;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/**
	 * Drives the time-text blinking used while playback is paused.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorRunnable2(this));

	/**
	 * Builds the controls and action bar, restores track info and status text from the bundle,
	 * then either starts getting the playlist or, when the manager is already busy, reattaches to
	 * that work without starting it again.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music_controls stub is replaced with the radio controls. With NO_ID as inflated id,
		// the inflated layout keeps its own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(android.view.View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView text = (TextView) inflated.findViewById(R.id.track_title);
				if (text != null)
				{
					try
					{
						text.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default text color.
					}
				}
			}
		}

		// Each button is looked up once and given this activity as click listener; a button
		// missing from the layout is skipped.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// -1 means the theme has not been resolved yet, so an id that is already set is kept.
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			ActionBarHelper.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, bar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB value: alpha 0x7f, about half opaque, over the grey 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}

		// True if track info was being shown or fetched before a restart.
		boolean trackInfoPending;
		// Everything here is read back from keys written by onSaveInstanceState. Strings that are
		// absent come back null and the scroll offset comes back 0.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			
			// Restore track info for show/hide track info
			this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// Track info counts as pending when a fetch item was saved or when the info dialog was
			// showing, even if the item was null.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null)
			{
				// setTrackTitle stores the same value back into statusText and shows it in the
				// title view if one is found.
				setTrackTitle(statusText);
			}

			// Restoring these lets onCreateOptionsMenu show the spinner again and keep or drop the
			// refresh item as before.
			refreshInProgress = savedInstanceState.getBoolean(REFRESH_IN_PROGRESS_KEY);
			refreshActionNeeded = savedInstanceState.getBoolean(REFRESH_ACTION_NEEDED_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		}
		else
		{
			trackInfoPending = false;
		}
		
		startPlaybackPending = false;

		// When the manager is already loading or expanding, for example across a rotation,
		// starting again would repeat that work, so the else branch only restores flags and the
		// spinner.
		if (!Radio103617_PlaylistManager.isLoadingOrExpanding(this))
		{
			/*
			 * Start loading the playlist. An expandable playlist (streams) is
			 * loaded through the playlist manager and can be refreshed; a
			 * non-expandable one is built directly from the string arrays.
			 */

			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103617_track_types, R.array.Radio103617_track_files);
			if (playlistExpandable)
			{
				/*
				 * This is a list of streams so we try to find a saved copy of the playlist.
				 * If it is older than 24 hours we refresh it. Otherwise we use the already saved copy.
				 */

				refreshActionNeeded = true;

				// 86,400,000 ms is 24 × 60 × 60 × 1000, one day. Zero is passed instead when track
				// info was showing or pending before the restart.
				long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				requestPlaylistLoad(maxAge);
			}
			else
			{
				/*
				 * This is not a list of streams so there is nothing more to do but populate it.
				 */

				playlist = new PlaylistBuilder(this).setPath("Radio103617/radio_playlist_472732_260045_103617").setTrackResources(this, R.array.Radio103617_track_files, R.array.Radio103617_track_titles, R.array.Radio103617_track_descriptions, R.array.Radio103617_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();

				// A non-expandable playlist is complete once built, so the list is bound to it at
				// once and no manager reply is awaited.
				refreshListView(list);
			}
		}
		else
		{
			/*
			 * Already loading so do not re-initialize.
			 */

			if (savedInstanceState == null)
			{
				// Only without a bundle; otherwise the flags restored from the bundle are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio103617_track_types, R.array.Radio103617_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			// If the options menu does not exist yet, this only sets refreshInProgress and the
			// spinner appears in onCreateOptionsMenu.
			if (Radio103617_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);

		AudioServiceHelper.initialize(this);

		// The current display rotation is stored in displayRotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String REFRESH_IN_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String REFRESH_ACTION_NEEDED_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	private boolean playlistExpandable;
	String statusText;

	private int displayRotation = -1;

	/**
	 * Saves list scroll state, track info, refresh flags and status text so that onCreate and
	 * onResume can rebuild the same screen after recreation.
	 */
	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save ListView state, restored in onResume
		this.savedListState = getListView().onSaveInstanceState();
		// Stored under LIST_STATE_KEY and read back in onRestoreInstanceState.
		outState.putParcelable(LIST_STATE_KEY, this.savedListState);

		// Written only while an item is held; onCreate treats its presence as a pending track info
		// fetch.
		if (this.trackInfoItem != null)
		{
			outState.putParcelable(GETTING_TRACK_INFO, this.trackInfoItem);
		}
		
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, this.showingTrackInfo);
		// The scroll offset is saved only while the dialog is shown and its view exists. Otherwise
		// the key is absent and onCreate reads 0.
		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, this.trackInfoScrollY);
			}
		}
		
		outState.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, this.trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);

		// These three flags let the refresh spinner, the refresh item and the load path be rebuilt
		// the same way.
		outState.putBoolean(REFRESH_IN_PROGRESS_KEY, refreshInProgress);
		outState.putBoolean(REFRESH_ACTION_NEEDED_KEY, refreshActionNeeded);
		outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);

		// Saved so that onCreate can put the same text back in the title line.
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Runs after onStart and before onResume, so the list state it reads is applied in onResume.
	 */
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restore previous state (scroll position), applied in onResume
		this.savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Restore previous state @ onRestoreInstanceState
		if (this.savedListState != null)
		{
			// Cleared after use so that a later resume without a restore does not jump back to an
			// old position.
			getListView().onRestoreInstanceState(savedListState);
			this.savedListState = null;
		}

		ActivityTracker.onActivityResumed(this);
	}

	private static final String LIST_STATE_KEY = "listState";

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);

		// The list position and, when a playlist exists, its player state and current index are
		// written to preferences by savePlaybackState.
		super.onPause();

		/*
		 * Remember current list position.
		 */
		savePlaybackState();

		// Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		retainingConfig = false;
	}

	/**
	 * Binds the services, registers the three receivers and refreshes the playback UI. Each step
	 * has a matching undo in onStop.
	 */
	@Override protected void onStart()
	{
		super.onStart();

		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		// Read again on each start so that changes to the default play mode take effect.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// bindRequested stops a second bind while the first connection is still pending. onStop
		// clears both flags so the next start binds again.
		if (!serviceBound && !bindRequested)
		{
			/*
			 * Start the audio service and bind to it.
			 */
			bindRequested = true;
			// The player type extra has the same value the play button sends.
			Intent originalIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
			originalIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(originalIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Closed by onStop
		if (audioReceiver == null)
		{
			// Each action named here is one that the audio receiver's onReceive branches on.
			IntentFilter responseFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			responseFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			responseFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			responseFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			responseFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio103617$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, responseFilter);
			}
		}

		// Closed by onStop
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio103617$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Closed by onStop
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio103617$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Does nothing until the audio connection has set audioService, which happens after the
		// bind above.
		updatePlaybackUi();
	}

	@Override protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	@Override protected void onStop()
	{
		super.onStop();

		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Radio103617_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		/*
		 * Cancel callback if in background.
		 */
		if (backgroundTask != null)
		{
			// Cancelled with interruption so that it does not call back into a stopped activity.
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		/*
		 * Release the service so it can exit if it is idle.
		 */
		if (serviceBound)
		{
			// Unbinding lets an idle service exit. Clearing bindRequested pairs with the flag set
			// in onStart.
			unbindService(audioConnection);
			serviceBound = false;
			/*
			 * This matches one in onStart.
			 */
			bindRequested = false;
		}
		// Matches the unconditional bind in onStart.
		unbindService(cacheConnection);

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping these makes setTrackTitle and resetProgress look the views up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and the pending flag.
		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	/**
	 * Returns the superclass value, so nothing extra is carried to the new instance.
	 */
	@Override public Object onRetainNonConfigurationInstance()
	{
		// Called when the activity is recreated for a change in configuration.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Cancels any track info fetch, drops the service reference and releases the frosting view's
	 * drawables.
	 */
	@Override protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancelled so that its callback does not run against a destroyed activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		// Later calls that check audioService for null treat the service as gone.
		this.audioService = null;
		
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Runnable to update seek bar and current time display.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);

	/**
	 * Called to let you handle singe clicks on an item in a list when using a
	 * drawable list item layout like audio_list_row.xml
	 */
	@Override protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// listOffset turns a list row into a playlist index; at its initial value of 0, row 3
		// plays index 3. A negative result is ignored.
		int index = position + listOffset;

		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the track string arrays and save it.
	 * The outcome arrives as PLAYLIST_EXPANDED or ERROR on the playlist receiver, which also hides
	 * the spinner started here.
	 */
	final void expandPlaylist()
	{
		// Uses the application context, so the request is not tied to this activity instance.
		Intent originalIntent = new Intent("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103617_PlaylistManager.class);

		// This playlist carries no tracks; it only gives the manager the path, modes and owner,
		// and the manager fills it in from the resource ids.
		Playlist defaultPlaylist = new PlaylistBuilder(this).setPath("Radio103617/radio_playlist_472732_260045_103617").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
		if (defaultPlaylist != null)
		{
			// The manager must hold the target playlist before the service starts, because the
			// intent carries only resource ids and a file name.
			Radio103617_PlaylistManager.setCurrentPlaylist(defaultPlaylist);

			originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103617_track_files);
			originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103617_track_titles);
			originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103617_track_descriptions);
			originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103617_track_types);
			originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103617_playlist.json");
			originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(originalIntent);

			showRefreshProgress();
		}
		else
		{
			// Without a playlist to expand, the user is told and the list is redrawn from the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshListView(getListView());
		}
	}

	/**
	 * showDialog calls this once per id and keeps the dialog. The track info view is kept in
	 * trackInfoView so that onPrepareDialog and onSaveInstanceState can reach it.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case STANDARD_DIALOG:
			{
				dialog = DialogFactory.createAboutDialog(this);
				break;
			}

			case FILE_INFO_DIALOG:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// Inflated with no parent because the AlertDialog becomes its container.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListenerTwo(this)).setOnCancelListener(new DialogCancelListenerTwo(this)).create();
				break;
			}

			case PROGRESS_DIALOG:
			{
				// Cancelling the progress dialog hands off to CancelTaskDialogListenerTwo.
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskDialogListenerTwo(this));
				dialog = progress;
				break;
			}

			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	/**
	 * Runs before every showing. For the info dialog it copies the stored strings into the views;
	 * for the progress dialog it starts the background fetch that fills them.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{

			case FILE_INFO_DIALOG:
			{
				// When no info is marked as showing, the views keep whatever they last showed.
				if (showingTrackInfo)
				{
					if (trackInfoView != null)
					{
						TextView textView;

						textView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (textView != null)
						{
							// A null or empty title shows the track_has_no_title text instead of a
							// blank line.
							if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
							{
								textView.setText(this.trackInfoTitle);
							}
							else
							{
								textView.setText(getString(R.string.track_has_no_title));
							}
						}

						final View artist_head = trackInfoView.findViewById(R.id.artist_heading);
						final View artist_line = trackInfoView.findViewById(R.id.artist_line);
						textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
						// Each optional field toggles its heading, divider and text together. An
						// empty year, for example, hides all three year views, so no empty heading
						// is left.
						if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
						{
							if (artist_head != null)
							{
								artist_head.setVisibility(View.VISIBLE);
							}
							if (artist_line != null)
							{
								artist_line.setVisibility(View.VISIBLE);
							}
							if (textView != null)
							{
								textView.setText(this.trackInfoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (artist_head != null)
							{
								artist_head.setVisibility(View.GONE);
							}
							if (artist_line != null)
							{
								artist_line.setVisibility(View.GONE);
							}
							if (textView != null)
							{
								textView.setVisibility(View.GONE);
							}
						}

						final View album_head = trackInfoView.findViewById(R.id.album_heading);
						final View album_line = trackInfoView.findViewById(R.id.album_line);
						textView = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
						{
							if (album_head != null)
							{
								album_head.setVisibility(View.VISIBLE);
							}
							if (album_line != null)
							{
								album_line.setVisibility(View.VISIBLE);
							}
							if (textView != null)
							{
								textView.setText(this.trackInfoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (album_head != null)
							{
								album_head.setVisibility(View.GONE);
							}
							if (album_line != null)
							{
								album_line.setVisibility(View.GONE);
							}
							if (textView != null)
							{
								textView.setVisibility(View.GONE);
							}
						}

						final View year_head = trackInfoView.findViewById(R.id.year_heading);
						final View year_line = trackInfoView.findViewById(R.id.year_line);
						textView = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
						{
							if (year_head != null)
							{
								year_head.setVisibility(View.VISIBLE);
							}
							if (year_line != null)
							{
								year_line.setVisibility(View.VISIBLE);
							}
							if (textView != null)
							{
								textView.setText(this.trackInfoYear);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (year_head != null)
							{
								year_head.setVisibility(View.GONE);
							}
							if (year_line != null)
							{
								year_line.setVisibility(View.GONE);
							}
							if (textView != null)
							{
								textView.setVisibility(View.GONE);
							}
						}

						final View shoutcast_head = trackInfoView.findViewById(R.id.shoutcast_heading);
						final View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
						textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
						{
							if (shoutcast_head != null)
							{
								shoutcast_head.setVisibility(View.VISIBLE);
							}
							if (shoutcast_line != null)
							{
								shoutcast_line.setVisibility(View.VISIBLE);
							}
							if (textView != null)
							{
								textView.setText(this.trackInfoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (shoutcast_head != null)
							{
								shoutcast_head.setVisibility(View.GONE);
							}
							if (shoutcast_line != null)
							{
								shoutcast_line.setVisibility(View.GONE);
							}
							if (textView != null)
							{
								textView.setVisibility(View.GONE);
							}
						}

						final View comment_head = trackInfoView.findViewById(R.id.description_heading);
						final View comment_line = trackInfoView.findViewById(R.id.description_line);
						textView = (TextView) trackInfoView.findViewById(R.id.description_text);
						if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
						{
							if (comment_head != null)
							{
								comment_head.setVisibility(View.VISIBLE);
							}
							if (comment_line != null)
							{
								comment_line.setVisibility(View.VISIBLE);
							}
							if (textView != null)
							{
								textView.setText(this.trackInfoDescription);
								textView.setVisibility(View.VISIBLE);

								/*
								 * The layout may not be finished yet so we
								 * post this task on the message queue. Note
								 * that the description text must be visible
								 * for the layout to be complete.
								 */
								ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null)
								{
									scrollView.post(new ScrollToLimitRunnableTwo(this, scrollView));
								}
							}
						}
						else
						{
							if (comment_head != null)
							{
								comment_head.setVisibility(View.GONE);
							}
							if (comment_line != null)
							{
								comment_line.setVisibility(View.GONE);
							}
							if (textView != null)
							{
								textView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			}

			case PROGRESS_DIALOG:
			{
				/*
				 * Start a background task that fetches the track info.
				 */
				if (this.trackInfoItem != null)
				{
					// Live streams are read through StreamMetadataTask on the stream URI. Other
					// tracks use InfoResultCallback with an asset or file loader.
					if (trackInfoItem.getTrackType().isLiveStream())
					{
						final AudioItem item = this.trackInfoItem;
						final MetadataResultCallback callback = new MetadataResultCallback(this, item);
						StreamMetadataTask task = new StreamMetadataTask(callback);
						this.trackInfoTask = task;

						/*
						 * Remember item for later update. Then start the
						 * background task that will call back here when done.
						 */
						this.trackInfoItem = item;

						task.execute(item.getUri());
					}
					else
					{
						final AudioItem item = this.trackInfoItem;
						final InfoResultCallback callback = new InfoResultCallback(this, item);

						/*
						 * Remember item for later update. Then start the
						 * background task that will call back here when done.
						 */
						this.trackInfoItem = item;

						// Assets are opened through the AssetManager; other items are read from
						// their URI by FileInfoTask.
						if (item.isAsset())
						{
							MetadataLoader task = new MetadataLoader(callback);
							this.trackInfoTask = task;

							try
							{
								String uri = item.getUri();

								// A folder such as "audio" with the URI "a.mp3" opens
								// "audio/a.mp3". A null or empty folder opens the URI as given.
								final String folder = this.playlist != null ? this.playlist.getAssetFolder() : null;

								if (folder != null && !"".equals(folder))
								{
									uri = folder + "/" + uri;
								}

								// openFd throws IOException when the asset cannot be opened as a
								// file descriptor, which leads to the catch below.
								task.execute(getAssets().openFd(uri));
							}
							catch (IOException e)
							{
								// On failure, the task and item are cleared and the info dialog is
								// posted for the item.
								e.printStackTrace();
								this.trackInfoTask = null;
								this.trackInfoItem = null;

								if (uiHandler != null)
								{
									uiHandler.post(new ShowInfoDialogRunnable(this, item));
								}
							}
						}
						else
						{
							FileInfoTask task = new FileInfoTask(callback);
							this.trackInfoTask = task;

							// The fetch runs on the item's URI and reports through the same
							// callback as the asset path.
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					// With no item to fetch, an error task is posted instead of starting any
					// loader.
					if (uiHandler != null)
					{
						/*
						 * Post the error dialog later. This gives the
						 * dialogs time to get on and off the screen cleanly.
						 */
						uiHandler.post(new TrackInfoErrorTask2(this));
					}
				}
				break;
			}
		}
	}

	/**
	 * Play track.
	 * 
	 * @param position
	 */
	void playTrack(int position)
	{
		// The same number is used as the playlist index and as the adapter position, so the two
		// must line up for the item check below to match the track played.
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		// The service calls are made only when the row has an item and the service is connected;
		// otherwise only the playlist's index has changed.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			// The service is handed this playlist before every play, so it switches away from any
			// other playlist it holds.
			audioService.setPlaylist(playlist);
			/*
			 * Tell service to queue current item and next few items ahead of it.
			 */
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);

			// The track index travels in the intent, so the service plays exactly the chosen row.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
			startService(intent);

			// Cleared so that the next updatePlaybackUi looks the view up again and sets the new
			// title.
			trackTitleView = null;
			/*
			 * Bind to the service if not bound yet, otherwise just update the
			 * controls.
			 */
			if (!serviceBound)
			{
				// Binds with the play intent when not yet bound; once connected, the UI is
				// refreshed through the connection, and while already bound it is refreshed right
				// away.
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Handle the click of one of the buttons at the bottom of the screen.
	 */
	@Override public void onClick(View v)
	{
		// A null view is ignored. Each button id maps to one service action or to a local change
		// of the playlist or its modes.
		if (v != null)
		{
			final int id = v.getId();

			if (id == R.id.play)
			{
				/*
				 * Tell AudioService to play a fresh queue of tracks.
				 */
				if (audioService != null)
				{
					// As in playTrack, the playlist is handed over first so that play always
					// applies to this list.
					audioService.setPlaylist(playlist);

					audioService.notifyPlaylistChanged();

					String action = audioService.getPlayAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());
					
					/*
					 * When the user taps the play button, we must tell
					 * AudioService to play the current index. This index may
					 * have changed by touching another button.
					 */
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					// The current index is sent because prev or next may have moved it while this
					// list was not playing; without a playlist index 0 is sent.
					intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
					intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Rewind goes to the service only while it plays this list. Otherwise only the
				// local selection moves and the rows are redrawn.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (this.playlist != null)
				{
					// Only the selection moves; nothing is sent to the service until play is
					// pressed.
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (this.playlist != null)
				{
					playlist.moveToNext(AdvanceMode.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// A two-way toggle: SEQUENTIAL becomes SHUFFLE and any other mode becomes
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The toggle steps on from the mode saved by setRepeatMode.
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0).getString("REPEAT_MODE", null);
				// With no saved mode the cycle starts at OFF, so the first tap picks ONE_TRACK;
				// after that it goes OFF, ONE_TRACK, ALL_TRACKS and back to OFF. An unknown saved
				// name makes valueOf throw.
				RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
				switch (mode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the time view on first use and ignores the text when the layout has no such view.
	 */
	void setCurrentTimeText(String time)
	{
		if (this.currentTimeView == null)
		{
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null)
		{
			this.currentTimeView.setText(time);
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * another object, then saves its name. getPlaylistMode prefers that saved name over both
	 * playlists.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (this.playlist != null)
		{
			this.playlist.setPlaylistMode(mode);
		}

		Playlist audioPlaylist = null;
		if (this.audioService != null)
		{
			audioPlaylist = this.audioService.getPlaylist();
		}

		if (audioPlaylist != null)
		{
			audioPlaylist.setPlaylistMode(mode);
		}

		// commit writes at once, so a getPlaylistMode call right after sees the new value.
		SharedPreferences preferences = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0);
		if (preferences != null)
		{
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Sets repeat on the service and on the playlist and saves the name that the repeat toggle in
	 * onClick steps from. A null or empty toast text shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		if (this.audioService != null)
		{
			this.audioService.setRepeatMode(repeatMode);
		}

		if (this.playlist != null)
		{
			this.playlist.setRepeatMode(repeatMode);
		}

		// Stored in the same preferences file as PLAYLIST_MODE.
		SharedPreferences preferences = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0);
		if (preferences != null)
		{
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so the text still reaches
	 * onSaveInstanceState and the receivers' no_track checks.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Updates title, current time and play/pause buttons from the audio service.
	 */
	final void updatePlaybackUi()
	{
		// Nothing changes unless the service is connected and playing this playlist, so another
		// list's playback never shows here.
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is taken from the service only while the view is unset, that is on
				// first use or after playTrack or onStop has cleared it.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPosition = this.audioService.getCurrentPosition();
				// -1 from the service means no position and shows as 0:00, as other positions go
				// through TimeFormatter.
				if (seekPosition != -1)
				{
					final String text = TimeFormatter.formatTime(seekPosition);
					setCurrentTimeText(text);
				}
				else
				{
					setCurrentTimeText("0:00");
				}

				// The progress runnable is posted once, 1000 ms later, on the time view's queue;
				// with no time view nothing is posted.
				if (audioService.isPlaying() && currentTimeView != null)
				{
					/*
					 * If we are playing, set up a timer to update the current time.
					 */
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				setCurrentTimeText("0:00");
			}

			// The buttons follow the service's playing flag even when there is no current track.
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * Shows the pause button while this playlist is playing, otherwise the play button.
	 * 
	 * @param isPlaying
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Playing another list counts as not playing, so the play button stays available to switch
		// to this one.
		isPlaying = isPlaying && isPlayingThisPlaylist();

		/*
		 * Show or hide the play and pause buttons.
		 */

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		// When both buttons exist, exactly one of them is visible.
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets the seek bar and the current time display.
	 */
	void resetProgress()
	{
		// The seek bar is looked up lazily because onStop clears it.
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void stopTimeBlink()
	{
		// Does nothing while the time view has not been looked up. The view is made visible again
		// because stopping may leave it in its hidden blink phase.
		if (progressTimer != null && currentTimeView != null)
		{
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink()
	{
		if (progressTimer != null)
		{
			progressTimer.startBlinking();
		}
	}

	/**
	 * Returns true if the audio cache holds a downloaded file for the given URI.
	 */
	boolean isCached(String uri)
	{
		// False without a bound cache service or for a null or empty URI; otherwise true when a
		// file exists at the cache path for that URI.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track
	 * the service is playing selected in the new playlist.
	 */
	void syncPlaylistWithService(Playlist newPlaylist)
	{
		// Hands a newly loaded playlist to the service. If the service holds another copy of the
		// same playlist, the current track is carried over first; if the service holds a different
		// playlist altogether, nothing is handed over.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{

				// The receivers set the activity's playlist to newPlaylist before calling this, so
				// this branch runs when the service holds a different object.
				if (!servicePlaylist.isSameInstance(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// If the service's index still points at the item it is playing, that index is
					// kept; for example index 4 stays 4. An index of -1 or a mismatch starts a
					// search of the new playlist.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						/*
						 * Search for the item the service is playing to get a good index.
						 */
						AudioItem audioItem = audioService.getCurrentItem();
						// The search tries the item itself and then its URI, so an entry rebuilt
						// with the same URI is still found.
						if (audioItem != null)
						{
							index = newPlaylist.indexOfItem(audioItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1 or one out of range leaves the new playlist's own current
					// index as it is.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copies the service's state so that the new playlist reports playing or paused
				// correctly.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// The service receives newPlaylist when it held none or the same playlist, and is told
			// to refresh its queue.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	@Override
	protected void onRestart()
	{
		// Only expandable playlists are refreshed on restart. An EXPANDED status expands again, a
		// SAVED status reloads with a 24-hour age limit, and any other status does nothing.
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.onActivityRestarted();

			// The status comes from the playlist manager.
			PlaylistStatus status = Radio103617_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(86400000L);
			}
		}
	}

	private void requestPlaylistLoad(long maxAgeMillisecs)
	{
		// The reply comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the playlist receiver
		// answers the latter with expandPlaylist.
		Intent originalIntent = new Intent("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.action.LOAD", null, this, Radio103617_PlaylistManager.class);
		originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103617_playlist.json");
		originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(originalIntent);
	}

	final void savePlaylist()
	{
		// The manager answers with PLAYLIST_SAVED, which the playlist receiver ignores.
		Intent originalIntent = new Intent("net.mivorio.dev260045.app472732.Radio103617.PlaylistManager.action.SAVE", null, this, Radio103617_PlaylistManager.class);
		originalIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103617_playlist.json");
		// The intent names only the file, so the playlist to save is handed over through the
		// manager before the service starts.
		Radio103617_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(originalIntent);
	}

	void refreshListView(ListView list)
	{
		if (list != null)
		{
			// The first call creates the adapter and later calls give it the current playlist, so
			// the list view keeps one adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio103617));
			}
			else
			{
				PlaylistAdapter a = (PlaylistAdapter) getListAdapter();
				if (a != null)
				{
					a.setPlaylist(playlist);
				}
			}

			// Restore the remembered list position
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null)
			{
				// Values saved by savePlaybackState; with none saved the list opens at the first
				// row with no offset.
				int listIndex = preferences.getInt(LIST_INDEX_KEY, 0);
				int listTop = preferences.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (startPlaybackPending && playlist != null && audioService != null)
			{
				/*
				 * See if this is the playlist the service is running.
				 */
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Track 0 is started only when the service is preparing or is busy with another
				// list; otherwise the pending flag is just cleared.
				if (audioService.isPreparing() || (audioService.isActive() && !samePlaylist))
				{
					playTrack(0);
				}

				// Cleared whether or not playback started, so the request is used at most once.
				startPlaybackPending = false;
			}
		}
	}
	
	final boolean isPlayingThisPlaylist()
	{
		boolean found = false;
		
		// Playlists are compared with isSamePlaylist rather than by object, so a reloaded copy
		// still counts. With no service or playlist the result is false.
		if (audioService != null && playlist != null)
		{
			if (playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				found = true;
			}
		}
		
		return(found);
	}
	
	private boolean hasPhoneService()
	{
		boolean found = false;
		
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports
		// false.
		if (tmgr == null || tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			found = true;
		}

		return(found);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflates the radio menu and then the default menu. It keeps or removes the share action
		// and the refresh item according to their flags.
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share intent is built once here from the current track, so the provider keeps that
		// text until the menu is created again.
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
				if (sap != null)
				{
					sap.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					sap.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		// Inflated after the radio menu, so its items follow the radio items.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshActionNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner that showRefreshProgress requested before the menu existed.
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	final PlaylistMode getPlaylistMode()
	{
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", 0).getString("PLAYLIST_MODE", null);
		// A saved name that is not a PlaylistMode constant makes valueOf throw. When none is
		// saved, the activity's playlist is asked first, then the service, and the fallback is
		// SEQUENTIAL.
		PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		
		if (mode == null)
		{
			if (this.playlist != null)
			{
				mode = this.playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Shuffle items leave handled false, so after the mode changes they still go to
		// ActionBarHelper and then the superclass. Repeat items with no playlist fall through the
		// same way.
		boolean handled = false;
		int id = item.getItemId();
		
		// Handle item selection
		if (id == R.id.stop)
		{
			handled = true;
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.refresh)
		{
			handled = true;
			
			// The list position is saved first so that refreshListView restores it once the
			// expanded playlist arrives.
			savePlaybackState();

			expandPlaylist();
		}
		else if (id == R.id.share)
		{
			handled = true;
			
			Intent intent = buildShareIntent();
			
			startActivity(intent);
		}
		else if (id == R.id.shuffle_mode_on)
		{
			// No toast is shown for menu changes because null is passed as the text.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off)
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off)
		{
			// Repeat changes need a playlist; without one, nothing changes here.
			if (this.playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (this.playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (this.playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if (id == R.id.goto_current_track)
		{
			if (this.playlist != null)
			{
				AudioService audioService = this.audioService;
			}
			
			// The no_current_track toast is shown every time this item is picked.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}

		// Otherwise let the action bar helper or the superclass handle it
		return handled ? true : ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	private void savePlaybackState()
	{
		// For example, with row 5 first and its top 12 pixels above the list, 5 and -12 are stored
		// and setSelectionFromTop(5, -12) brings back the same view.
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		View v = getListView().getChildAt(0);
		if (v != null)
		{
			// With no rows laid out, the offset stays 0.
			top = v.getTop();
		}

		SharedPreferences preferences = getPreferences(0);
		if (preferences != null)
		{
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null)
			{
				edit.putInt(LIST_INDEX_KEY, index);
				edit.putInt(LIST_TOP_KEY, top);
				// Player state and current track are stored only when a playlist exists; earlier
				// values stay otherwise.
				if (playlist != null)
				{
					edit.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					edit.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			// One Toast is reused, so quick toggles replace the text instead of queueing several
			// toasts.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void showRefreshProgress()
	{
		// With the menu item present, the spinner shows now and the pending flag is cleared;
		// otherwise the flag is set for onCreateOptionsMenu to act on.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress()
	{
		// Restores the normal refresh icon when the item exists and always clears the pending
		// flag, so a later menu build does not show the spinner again.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the context menu is registered only for the list view, which
		// supplies AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added only for a valid playlist index; otherwise the menu stays empty.
		int position = mi.position + listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(position))
		{
			AudioItem item = this.playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// The item id is the raw list position, not the playlist index, so
				// onContextItemSelected adds listOffset exactly once.
				menu.add(TRACK_INFO_GROUP_ID, mi.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			// The ringtone item also needs phone service, because it has no use without a phone.
			if (ringtoneEnabled && hasPhoneService())
			{
				menu.add(RINGTONE_GROUP_ID, mi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(NOTIFICATION_GROUP_ID, mi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(ALARM_GROUP_ID, mi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(SHARE_TRACK_GROUP_ID, mi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position;

		// An id of -1 goes to the superclass, since it does not carry a list position.
		int index = item.getItemId();
		if (index != -1)
		{
			/*
			 * add listOffset to get the playlist index.
			 */
			position = index + listOffset;

			// Each case works on the playlist index and returns true; unknown groups go to the
			// superclass.
			switch (item.getGroupId())
			{
				case DOWNLOAD_AND_PLAY_GROUP_ID:
				{
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							// Only cacheable items that are not live streams are downloaded;
							// others are silently skipped.
							if (audioItem.isCacheable())
							{
								if (!audioItem.getTrackType().isLiveStream())
								{
									// The bound service is called directly. Without it, a DOWNLOAD
									// intent starts the cache service with autoplay, so the
									// request still goes through.
									if (cacheService != null)
									{
										cacheService.download(audioItem.getUri(), false, true);
									}
									else
									{
										Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
										downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				}

				case BACKGROUND_DOWNLOAD_GROUP_ID:
				{
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioItem.isCacheable())
							{
								if (!audioItem.getTrackType().isLiveStream())
								{
									if (cacheService != null)
									{
										cacheService.download(audioItem.getUri(), false, false);
									}
									else
									{
										Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
										downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				}

				case CANCEL_DOWNLOAD_GROUP_ID:
				{
					// Cancelling needs the bound cache service; without it nothing happens.
					if (this.playlist != null && cacheService != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}

				case REMOVE_FROM_CACHE_GROUP_ID:
				{
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				}

				case DOWNLOAD_GROUP_ID:
				{
					playTrack(position);
					break;
				}

				case PLAY_GROUP_ID:
				{
					playTrack(position);
					break;
				}

				case PAUSE_GROUP_ID:
				{
					// Pause and stop act only on the track the service is playing from this list.
					if (isPlayingThisPlaylist() && this.playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}

				case STOP_GROUP_ID:
				{
					if (isPlayingThisPlaylist() && this.playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}

				case RESET_GROUP_ID:
				{
					// Resets a track's saved position. For the playing track of this list, the
					// service also releases it; redraw happens only when something changed.
					if (audioService != null && playlist != null)
					{
						boolean changed;

						// Only the current track of this list may be released, since releasing
						// another would stop unrelated playback.
						if (isPlayingThisPlaylist() && this.playlist.isCurrentIndex(position))
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							/*
							 * ONLY call this if the current index is reset.
							 */
							audioService.releaseCurrentTrack();

							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							changed = true;
						}
						else if (cacheService != null)
						{
							/*
							 * Reset the saved position even if not playing.
							 */
							cacheService.setProgress(playlist.getItemUri(position), 0);
							// A track that is not playing has only its saved progress reset,
							// through the cache service.
							changed = true;
						}
						else
						{
							changed = false;
						}

						// Rows are redrawn only when a reset was done.
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				case TRACK_INFO_GROUP_ID:
				{
					if (this.playlist != null)
					{
						AudioItem item2 = this.playlist.getItem(position);
						if (item2 != null)
						{
							// Both branches store the item and show the progress dialog, whose
							// onPrepareDialog picks the loader from the track type.
							if (!item2.getTrackType().isLiveStream())
							{
								this.trackInfoItem = item2;
								showDialog(PROGRESS_DIALOG);
							}
							else
							{
								this.trackInfoItem = item2;
								showDialog(PROGRESS_DIALOG);
							}
						}
					}
					break;
				}

				case RINGTONE_GROUP_ID:
				{
					// The flags are checked again here as well as when the menu is built.
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}

				case NOTIFICATION_GROUP_ID:
				{
					if (notificationEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}

				case ALARM_GROUP_ID:
				{
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}

				case SHARE_TRACK_GROUP_ID:
				{
					Intent shareIntent = null;
					
					if (shareEnabled)
					{
						if (playlist != null)
						{
							/*
							 * Get track title and format the message to share.
							 */
							AudioItem audioItem = this.playlist.getItem(position);
							if (audioItem != null)
							{
								// The text from buildTrackText is normally non-empty because it is
								// wrapped in the listening_to string; an empty result falls back
								// to the app title.
								String trackText = buildTrackText(audioItem);
								if (trackText.length() == 0)
								{
									trackText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
					break;
				}

				default:
				{
					return super.onContextItemSelected(item);
				}
			}

			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	private void setAsRingtone(int position, int ringtoneType)
	{
		// Needs mounted external storage. When it is missing, the user is told which sound type
		// could not be set.
		boolean writeable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (writeable)
		{
			if (this.playlist != null)
			{
				AudioItem audioItem = null;
				// An invalid index leaves the item null and leads to the could-not-get-item toast.
				if (this.playlist.isValidIndex(position))
				{
					audioItem = this.playlist.getItem(position);
				}				
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						boolean canDo = true;
						
						// A ringtone needs phone service; notification and alarm sounds do not.
						if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							canDo = false;
						}
						
						if (canDo)
						{
							// The service gets the item, the asset folder and the type; its result
							// comes back to SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", this.playlist.getAssetFolder());
							intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return(super.onPrepareOptionsMenu(menu));
	}

	private String getRingtoneTypeLabel(int type)
	{
		// Maps the three RingtoneManager types to their labels for the error toasts.
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				return this.getString(R.string.ringtone);
			}

			case RingtoneManager.TYPE_NOTIFICATION:
			{
				return this.getString(R.string.notification_sound);
			}

			case RingtoneManager.TYPE_ALARM:
			{
				return this.getString(R.string.alarm_sound);
			}

			default:
			{
				// Reached only for a type other than the three above; the callers here pass only
				// those constants.
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
	}

	private Intent buildShareIntent()
	{
		String trackText = "";
		// The service's current track wins. Its now-playing title is used unless it is empty or
		// the no_track text, and the URI is appended when the item asks for it.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				trackText = getString(R.string.listening_to, title);
			}
			
			AudioItem darkHorse = audioService.getCurrentItem();
			if (darkHorse != null)
			{
				if (darkHorse.shouldShowUri())
				{
					if (trackText.length() > 0)
					{
						trackText += " ";
					}
					trackText += darkHorse.getUri();
				}
			}
		}
		else if (playlist != null)
		{
			// Without a live track, the playlist's current item is used, unless the index is -1.
			int position = playlist.getCurrentIndex();
			if (position != -1)
			{
				trackText = buildTrackText(playlist.getCurrentItem());
			}
		}
		// An empty result falls back to the app title, so the shared text is never blank.
		if (trackText.length() == 0)
		{
			String app = ActionBarHelper.getAppTitle(this, themeId);
			trackText = getString(R.string.listening_to, app);
		}
		Intent actionIntent = new Intent(Intent.ACTION_SEND);
		actionIntent.setType("text/plain");
		actionIntent.putExtra(Intent.EXTRA_TEXT, trackText);
		return actionIntent;
	}

	private String buildTrackText(AudioItem audioItem)
	{
		String text = "";
		// A null item still yields the listening_to string, filled with an empty text.
		if (audioItem != null)
		{
			String title = audioItem.getTitle();
			// With a title, the details follow in brackets. For example, the title Song, the
			// artist A and the year 1999 with no album give "Song (A, 1999)".
			if (title != null && title.length() > 0)
			{
				text = title;
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// The brackets are added only when at least one of artist, album and year is
				// present.
				if (hasArtist || hasAlbum || hasYear)
				{
					text += " (";
					
					if (hasArtist)
					{
						text += artist;
						if (hasAlbum)
						{
							text += ", " + album;
						}
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						text += album;
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasYear)
					{
						text += year;
					}
					
					text += ")";
				}
				
				// The URI follows after a space when the item asks for it to be shown.
				if (audioItem.shouldShowUri())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
			else
			{
				// Without a title the URI alone is used; an empty URI leaves the text empty.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
				{
					text = audioItem.getUri();
				}
			}
		}
		
		// Every result is wrapped in the listening_to string.
		return getString(R.string.listening_to, text);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before super.onBackPressed finishes the activity.
		ActivityTracker.onActivityBackPressed(this);
		
		super.onBackPressed();
	}
}
