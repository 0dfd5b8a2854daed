/*
 * Shows a radio station playlist and drives the audio service from it. Taps, buttons and menus
 * become start intents to the service, while three receivers registered in onStart and dropped in
 * onStop turn broadcasts back into title, time, seek bar and button updates. The playlist is
 * either built from bundled resource arrays or, when expandable, loaded and expanded by the
 * playlist manager service, with results arriving through the playlist receiver. Shuffle and
 * repeat modes are kept in shared preferences and pushed into both playlists. Instance state
 * carries the track-info dialog, refresh spinner and title across recreation.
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
import android.text.format.DateUtils;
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

public class Radio103558 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Shared by every instance. In onCreate it decides whether the action bar's home button acts
	 * as up for the list screen.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	private static boolean sFirstRunDone = true;
	/**
	 * Stays -1 until onCreate looks up the theme. The id is then reused for the action bar and for
	 * the app title in share text.
	 */
	int themeId = -1;
	
	/**
	 * The activity's own list. Comparing it with the service's list through isSamePlaylist decides
	 * whether buttons and broadcasts act on the service or only move this list's cursor.
	 */
	Playlist playlist;
	PlaylistLoadTask trackLoader;
	/**
	 * Cache-sync task from startCacheSync. It is kept so that a new sync, or onStop, can cancel
	 * the one that is running.
	 */
	private CacheUpdateTaskB playlistLoadTask;
	private boolean retainingConfig;
	/**
	 * When true, refreshList starts track 0 once both the list and the service are present, then
	 * clears it; onCreate resets it to false.
	 */
	boolean pendingListRefresh;
	/**
	 * True when the resource tracks can be expanded into a saved playlist. The list then comes
	 * from the playlist manager, onStop saves it, and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Replaced in onStart by the default play mode from the preferences and read through
	 * getPlaybackMode.
	 */
	private PlaybackMode playbackSource = PlaybackMode.STREAM;
	/**
	 * Looked up lazily. playTrack and onStop clear it, and updateNowPlaying writes the title only
	 * while it is null, so clearing it lets the next update rewrite the title.
	 */
	private TextView trackTitleView;
	private Radio103558$AudioServiceReceiver audioServiceReceiver;
	private Radio103558$SetRingtoneReceiver setRingtoneReceiver;
	private Radio103558$PlaylistManagerReceiver playlistManagerReceiver;
	private ImageView artworkView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeCurrentView;

	/**
	 * Added to every row position before it indexes the playlist. Context menu item ids hold the
	 * unshifted row position.
	 */
	private int listOffset;
	private boolean shareEnabled = true;
	private Toast toast = null;
	/**
	 * Last text given to setTrackTitle. The receiver compares it with the no-track string, and it
	 * is saved across recreation.
	 */
	String statusText;
	/**
	 * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * shows the spinner when it finds the flag set, and the flag is saved across recreation.
	 */
	private boolean progressShowing;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item. It is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	
	boolean serviceBound = false;
	/**
	 * Stops a second bindService from onStart or playTrack while a bind is pending; onStop clears
	 * it, together with serviceBound, after unbinding.
	 */
	private boolean bindRequested = false;
	boolean serviceStarted;
	/**
	 * Null until the connection delivers the service, and again after onDestroy; callers check it
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Track-info state: whether dialog 2 is showing, the item whose details dialog 3 is fetching,
	 * the running fetch task, the fetched fields and the dialog's scroll offset. All of these
	 * except the task survive recreation.
	 */
	boolean showingTrackInfo;
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * The three ringtone kinds start disabled, so the context menu adds none of them and
	 * onContextItemSelected ignores their groups; only sharing is offered by default.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider.
	 */
	private boolean shareProviderEnabled = false;
	
	boolean timeHidden = false;
	/**
	 * Used by onPrepareDialog to post its fallback runnables, so they run after the dialog
	 * callback has returned.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotationValue = -1;

	/**
	 * These connection objects are bound in onStart or playTrack, and the same instances must be
	 * passed to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * seekTicker makes the time text blink while the service is paused. progressTicker is posted
	 * by updateNowPlaying to run one second later while the service plays.
	 */
	ProgressTimer seekTicker;
	Runnable progressTicker;
	
	/**
	 * Both runnables hold this activity and exist before onCreate runs, so the blink calls and
	 * updateNowPlaying can use them at any point.
	 */
	public Radio103558() {
		seekTicker = new ProgressTimer(new BlinkRunnable2(this));
		progressTicker = new ProgressUpdateRunnable3(this);
	}
	
	/**
	 * Builds the listening_to text for one track: the title, then a parenthesised list of
	 * whichever of album, artist and year are non-empty, then the URI if the track asks for it.
	 * For example, title "News", empty album, artist "Band" and year "1999" give "News (Band,
	 * 1999)". A null track gives an empty description, which is still wrapped in the listening_to
	 * string.
	 */
	private String describeTrack(AudioItem track) {
		String trackDescription = "";
		if (track != null) {
			trackDescription = track.getTitle();
			if (trackDescription != null && trackDescription.length() > 0) {
				String album  = track.getAlbum();
				String artist = track.getArtist();
				String year   = track.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					trackDescription += " (";
					if (haveAlbum) {
						trackDescription += album;
						if (haveArtist)
							trackDescription += ", " + artist;
						if (haveYear)
							trackDescription += ", " + year;
					}
					else if (haveArtist) {
						trackDescription += artist;
						if (haveYear)
							trackDescription += ", " + year;
					}
					else if (haveYear) {
						trackDescription += year;
					}
					trackDescription += ")";
				}
				if (track.shouldShowUri()) {
					if (trackDescription.length() > 0) trackDescription += " ";
					trackDescription += track.getUri();
				}
			}
			else {
				// For an untitled track the URI stands alone, and a null or empty URI becomes an
				// empty string.
				trackDescription = track.getUri();
				if (trackDescription == null || trackDescription.length() == 0)
					trackDescription = "";
				else
					trackDescription = track.getUri();
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Checks run in order, and the first one that fails shows a long toast: storage mounted, a
	 * playlist present, a valid position, not a live stream, and for the ringtone type a phone on
	 * the device. Only after all of them pass is SetRingtoneService started with the item, the
	 * playlist's asset folder and the type.
	 */
	private void setAsRingtone(int position, int type) {
		String cardState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(cardState)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
		else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else {
			// Out-of-range positions give null here instead of reaching getItem.
			AudioItem track = (playlist.isValidIndex(position))
					? playlist.getItem(position)
					: null;
			if (track == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
			else if (track.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
						ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
			}
			else if (!canSetRingtoneOnDevice()
				&& type == RingtoneManager.TYPE_RINGTONE)
			{
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
						Toast.LENGTH_LONG).show();
			}
			else {
				Intent service = new Intent(this, SetRingtoneService.class);
				service.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", track);
				service.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
				service.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
				startService(service);
			}
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file no older than the given age in
	 * milliseconds. onCreate passes a day, or 0 while track info is in progress, and onRestart
	 * passes a day.
	 */
	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		Intent loadIntent = new Intent("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.LOAD",
									   null,
									   this,
									   Radio103558_PlaylistManager.class);
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103558_playlist.json");
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(loadIntent);
	}
	
	/**
	 * On the first call the adapter is created; later calls only swap its playlist. The scroll
	 * position stored by saveListPosition is then restored, as the first row index and its pixel
	 * offset, both 0 if never saved. A pending first-track start plays track 0 when the service is
	 * idle, or active on another playlist, and the flag is cleared either way, so each request is
	 * tried once. A null view does nothing.
	 */
	void refreshList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103558));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int firstVisible = prefs.getInt("listIndex", 0);
				int top          = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisible, top);
			}
			if (pendingListRefresh && playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean isThisPlaylist = playlist.isSamePlaylist(audioPlaylist);
				if (audioService.isIdle()
					|| (audioService.isActive() && !isThisPlaylist))
				{
					playTrack(0);
				}
				pendingListRefresh = false;
			}
		}
	}
	
	/**
	 * One Toast is created on first use and reused, with its text replaced, so repeated mode
	 * changes do not stack up new toast objects. Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity's and the service's playlist, which may be different
	 * objects. It then stores the mode's name under PLAYLIST_MODE, which getPlaylistMode reads
	 * first. A toast appears only for a non-empty message, so the menu choices, which pass null,
	 * stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist audioPlaylist;
		if (audioService != null)
			audioPlaylist = audioService.getPlaylist();
		else
			audioPlaylist = null;
		if (audioPlaylist != null)
			audioPlaylist.setPlaylistMode(mode);
		SharedPreferences playerPrefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE);
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so an immediate getPlaylistMode already sees the
				// new value.
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}
	
	/**
	 * Follows setPlaylistMode, except that the service gets the repeat mode directly rather than
	 * through its playlist. The REPEAT_MODE value saved here is what the repeat toggle in onClick
	 * steps on from.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences playerPrefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE);
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}
	
	/**
	 * Shows exactly one of the play and pause buttons. Pause appears only when playing is true and
	 * the service holds this playlist, so a service busy with another list shows play here. The
	 * buttons are looked up if they have not been cached yet.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean active = playing && isServicePlayingPlaylist();
		
		if (playButton == null)	{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (active) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if (active)	pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for that URI. While the cache service is unbound, nothing counts as
	 * cached.
	 */
	boolean isCachedLocally(String uri) {
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/* The play mode read from the settings in onStart, which the connections hand to the services. */
	PlaybackMode getPlaybackMode() {
		return playbackSource;
	}

	/* The track-info request is over (shown or cancelled): its item and loader are dropped. */
	void clearTrackInfoTask() {
		trackInfoTask = null;
		pendingTrackItem = null;
	}

	/* A newly filled track info dialog opens at its top. */
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	/* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
	void startCacheSync() {
		// Cancelling first keeps at most one sync task running.
		cancelCacheUpdateTask();
		playlistLoadTask = new CacheUpdateTaskB();
		// The task reaches the activity through this field, so it must be set before execute.
		playlistLoadTask.station = this;
		playlistLoadTask.execute();
	}

	/* Losing the cache service stops the cache-sync task that needs it. */
	void cancelCacheUpdateTask() {
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
	}
	
	/**
	 * Moves this list's cursor, hands the playlist to the service with auto-resume off, and starts
	 * the service's play action with the chosen index. If the activity is not bound yet, it binds
	 * with the same intent; otherwise the display is refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) playlist.setCurrentIndex(position);
		// The item comes from the adapter, so positions must match its rows. A null item skips
		// playback, although the cursor has already moved.
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				Intent startIntent = new Intent(audioService.getPlayAction(),
										 		null,
										 		this,
										 		audioService.getClass());
				startIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
				startService(startIntent);
				// Clearing the cached view lets updateNowPlaying write the new track's title.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Finds the time view on first use and does nothing if the layout has none.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	// Hands the playlist to the service, keeping the service's current track where it can be found
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// When the service already holds this very playlist object, no index needs
				// carrying over; only a different copy of the same playlist gets its cursor
				// remapped.
				if (!audioPlaylist.isSameInstance(playlist)) {
					// A different playlist altogether is left with the service, and newPlaylist is
					// not handed over.
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					// The service list's index is trusted only while it points at the item the
					// service is actually playing. Otherwise that item is searched for in the new
					// list, first as an item and then by URI. For example, an index of -1 with a
					// current item found at 4 in the new list moves the new list's cursor to 4.
					if (index == -1
						|| !AudioItem.isSameItem(audioPlaylist.getItem(index),
											   audioService.getCurrentItem()))
					{
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							index = newPlaylist.indexOfItem(track);
							if (index == -1)
								index = newPlaylist.indexOfUri(track.getUri());
						}
						else {
							index = -1;
						}
					}
					// An item that cannot be found (-1) leaves the new list's cursor where it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new list takes over the service's player state, so both agree on it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Gives the readable name of the three RingtoneManager types used in the ringtone messages.
	 * Any other type throws IllegalArgumentException, so callers pass only those.
	 */
	private String ringtoneTypeName(int type) {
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
	 * The text goes into statusText even when the view is missing, so it is still saved across
	 * recreation and checked by the receiver's no-track tests.
	 */
	void setTrackTitle(String text) { 
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	/**
	 * Unlike onCreate, this builds a playlist with only a path and modes and no track resources.
	 * The four resource array ids travel to the manager in the intent instead, along with the file
	 * name and a request to save after expanding. If the build gives null, a toast appears and the
	 * current list is shown again.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.EXPAND",
				   						 null,
				   						 getApplicationContext(),
				   						 Radio103558_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
			  		   .setPath("Radio103558/radio_playlist_472732_260045_103558")
				  	   .setLoadMode(PlaylistLoadMode.AUTOMATIC)
				  	   .setPlaylistMode(getPlaylistMode())
				  	   .setRepeatMode(RepeatMode.OFF)
				  	   .setOwnerClassName(getClass().getName())
				  	   .build();
		if (newList != null) {
			// Parked in the manager's static slot; the playlist receiver later reads the resulting
			// list with getPlaylist.
			Radio103558_PlaylistManager.setPlaylist(newList);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
							      R.array.Radio103558_track_files);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
				                  R.array.Radio103558_track_titles);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								  R.array.Radio103558_track_descriptions);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								  R.array.Radio103558_track_types);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103558_playlist.json");
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays until the playlist receiver handles PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		// The service's mode is consulted only while the activity has no playlist; with neither
		// available, SEQUENTIAL is the default.
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels (0 when the list has no child
	 * views) for refreshList to restore. When a playlist exists, it also stores the player state's
	 * name and the current index. onPause and the refresh menu item call it.
	 */
	private void saveListPosition() {
		int idx = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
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
	 * False when either side is missing; otherwise it is the isSamePlaylist result, which
	 * syncServicePlaylist keeps apart from object identity. This test is what lets state
	 * broadcasts, prev/next and updateNowPlaying act on the service.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean result;
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			result = playlist.isSamePlaylist(audioPlaylist);
		}
		else result = false;
		return result;
	}

	void stopProgressBlink() {
		// Does nothing until setTimeText has cached the time view. Otherwise it stops the blink
		// and forces the text visible.
		if (seekTicker != null && timeCurrentView != null) {
			seekTicker.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean canSetRingtoneOnDevice() {
		// A ringtone only makes sense on a device with a phone
		TelephonyManager manager =
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as a phone, so the ringtone option stays allowed.
		return manager == null ||
			manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in order. First, the service's now-playing text when it has a current
	 * track and the text is not the no-track string, followed by the item's URI if it is shown.
	 * Next, this playlist's current item through describeTrack. Last, listening_to with the app
	 * title. The text is returned as a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String share = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			if (track != null
				&& track.length() > 0
				&& !track.equals(getString(R.string.no_track))
				) {
				share = getString(R.string.listening_to, track);
			}
			AudioItem status = audioService.getCurrentItem();
			if (status != null) {
				if (status.shouldShowUri()) {
					if (share.length() > 0) share += " ";
					share += status.getUri();
				}
			}
		}
		else if (playlist != null
				&& playlist.getCurrentIndex() != -1)
		{
			share = describeTrack(playlist.getCurrentItem());
		}
		if (share.length() == 0) {
			share = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, share);
		return intent;
	}
	
	/**
	 * With the refresh item present, the spinner replaces it at once and the pending flag is
	 * cleared. Otherwise progressShowing records the request, and onCreateOptionsMenu calls back
	 * here once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else progressShowing = true;
	}

	/**
	 * Puts the seek bar at 0 and the time at 0:00, looking up the seek bar if it is not cached.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}
	
	/**
	 * Also clears a pending spinner request, so a later menu creation does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressShowing = false;
	}
	
	/**
	 * Acts only while the service holds this playlist. The title is written only while
	 * trackTitleView is still unset, as after playTrack or onStop. The time text shows the
	 * service's position, or 0:00 when it reports -1 or has no current track. While the service
	 * plays, progressTicker is posted to run one second later. The buttons always follow
	 * isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int pos = audioService.getCurrentPosition();
				if (pos != -1)
					setTimeText(TimeFormatter.formatTime(pos));
				else
					setTimeText("0:00");
				if (audioService.isPlaying()) {
					if (timeCurrentView != null)
						timeCurrentView.postDelayed(progressTicker, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name; the list itself travels through the manager's static
	 * slot, which is set just before startService.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.SAVE",
									   null,
									   this,
									   Radio103558_PlaylistManager.class);
		saveIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103558_playlist.json");
		Radio103558_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	void startProgressBlink() {
		// seekTicker is non-null from the constructor on, so the null test only guards against a
		// later reset.
		if (seekTicker != null) {
			seekTicker.startBlinking();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the default back handling runs.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play, pause and stop go to the service as start intents whenever it is bound. Prev and next
	 * go to the service only while it holds this playlist; otherwise they only move this list's
	 * cursor and redraw the rows. The two indicator boxes toggle shuffle and step the repeat mode,
	 * each with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					// Play first makes this playlist the service's, then starts at the list's
					// current index, or 0 without a list, with player type 3.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent play = new Intent(audioService.getPlayAction(),
							 						null,
							 						this,
							 						audioService.getClass());
					play.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					play.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
					startService(play);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent pause = new Intent(audioService.getPauseAction(),
							 						null,
							 						this,
							 						audioService.getClass());
					startService(pause);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(),
							 						null,
							 						this,
							 						audioService.getClass());
					startService(stop);
				}
				break;
			case R.id.prev:
				if (isServicePlayingPlaylist()) {
					Intent previous = new Intent(audioService.getRewindAction(),
												 null,
												 this,
												 audioService.getClass());
					startService(previous);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isServicePlayingPlaylist()) {
					Intent next = new Intent(audioService.getSkipAction(),
												 null,
												 this,
												 audioService.getClass());
					startService(next);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL, whether saved or taken from the lists, switches
				// back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
									getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
									getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// The toggle steps on from the mode saved by setRepeatMode.
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
				// Steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF; no saved value counts as
				// OFF.
				switch ((savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF) {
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

    /**
     * The item id carries the row position and the group id carries the action. For example,
     * picking share on row 2 with listOffset 0 arrives as group 4 and id 2, so playlist item 2 is
     * described and shared. Handled groups return true; an unknown group goes to the superclass,
     * and so does an id of -1.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
    	int position = item.getItemId();
    	if (position != -1) {
    		position += listOffset;
    		switch (item.getGroupId()) {
	    	case 1:
	    		// The enabled flags are checked again here, so an item of a disabled kind does
	    		// nothing.
	    		if (ringtoneEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case 2:
	    		if (notificationEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	case 3:
	    		if (alarmEnabled) {
	    			setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	case 4:
	    		if (shareEnabled) {
		    		Intent intent = null;
		    		if (playlist != null) {
		    			AudioItem track = playlist.getItem(position);
		    			if (track != null) {
		    				String share = describeTrack(track);
		    				if (share.length() == 0) {
		    					share = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		    				}
		    				intent = new Intent(Intent.ACTION_SEND);
		    				intent.setType("text/plain");
		    				intent.putExtra(Intent.EXTRA_TEXT, share);
		    			}
		    			else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    						Toast.LENGTH_LONG).show();
		    			}
		    		}
		    		else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
		    		}
		    		if (intent != null) startActivity(intent);
	    		}
	    		break;
	    	case 6:
	        	if (playlist != null)
	        	{
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null) {
	    				if (track.getTrackType().isLiveStream()) {
	    					// The item is held for onPrepareDialog, which starts the fetch that
	    					// suits its type each time dialog 3 is shown.
	    					pendingTrackItem = track;
	    					showDialog(3);
	    				}
	    				else {
	    					pendingTrackItem = track;
	    					showDialog(3);
	    				}
	    			}
	        	}
	    		break;
	    	case 11:
	    		if (playlist != null)
	    		{
	    			AudioItem track = playlist.getItem(position);
	    			// Groups 11 and 12 differ only in the autoplay flag, and live streams and
	    			// non-cacheable items are skipped. Without a bound cache service, the request
	    			// goes out as a DOWNLOAD intent instead.
	    			if (track != null && track.isCacheable()
	    				&& !track.getTrackType().isLiveStream())
	    			{
	    				if (audioCacheService != null) {
	    		    		audioCacheService.download(track.getUri(), false, true);
	    				}
	    				else {
	    					Intent download = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
	    							   					 null,
		 	 		 	 					 	 			 getApplicationContext(),
		 	 		 	 					 	 			 AudioCacheService.class);
	    					download.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", track.getUri());
	    					download.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
	    					startService(download);
	    				}
	    			}
	    		}
	    		break;
	    	case 12:
	    		if (playlist != null)
	    		{
					AudioItem track = playlist.getItem(position);
	    			if (track != null && track.isCacheable()
	    				&& !track.getTrackType().isLiveStream())
	    			{
	    				if (audioCacheService != null) {
	    		    		audioCacheService.download(track.getUri(), false, false);
	    				}
	    				else {
	    					Intent download = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
	    							   					 null,
		 	 		 	 					 	 			 getApplicationContext(),
		 	 		 	 					 	 			 AudioCacheService.class);
	    					download.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", track.getUri());
	    					download.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
	    					startService(download);
	    				}
	    			}		    			
	    		}
	    		break;
	    	case 13:
	    		// Cancelling works only through the bound cache service; there is no intent
	    		// fallback.
	    		if (playlist != null && audioCacheService != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null) {
	    				audioCacheService.cancelDownload(track.getUri());
	    			}
	    		}
	    		break;
	    	case 14:
				playTrack(position);
	    		break;
	    	case 15: {
				playTrack(position);
	    		break;
	    	}
	    	case 16:
	    		if (audioService != null && playlist != null)
	    		{
	    			// Pause (16) and stop (17) act only when the row is the current track of this
	    			// playlist and the service holds this playlist.
	    			boolean current = playlist.isSamePlaylist(audioService.getPlaylist());
	    			if (current) current = playlist.isCurrentIndex(position);
	    			if (current) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent pauseIntent1 = new Intent(audioService.getPauseAction(),
								 						 null,
								 						 this,
								 						 audioService.getClass());
						startService(pauseIntent1);
	    			}
				}
	    		break;
	    	case 17:
	    		if (audioService != null && playlist != null)
	    		{
	    			boolean current = playlist.isSamePlaylist(audioService.getPlaylist());
	    			if (current) current = playlist.isCurrentIndex(position);
	    			if (current) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent stopIntent1 = new Intent(audioService.getStopAction(),
								 						null,
								 						this,
								 						audioService.getClass());
						startService(stopIntent1);
	    			}
				}
	    		break;
	    	case 18:
	    		if (audioService != null && playlist != null) {
	    			boolean current = playlist.isSamePlaylist(audioService.getPlaylist());
	    			if (current) current = playlist.isCurrentIndex(position);
	    			// Group 18 resets the cached progress to 0; when the row is the one playing,
	    			// the service releases the track first. The rows are redrawn only when
	    			// something was reset.
	    			boolean updating = false;
	    			if (current) {
	    				audioService.notifyPlaylistChanged();
	    				audioService.setAutoResume(false);
	    				audioService.releaseCurrentTrack();
	        			if (audioCacheService != null)
	        				audioCacheService.setProgress(playlist.getItemUri(position), 0);
	    				updating = true;
	    			}
	    			else if (audioCacheService != null) {
	    				audioCacheService.setProgress(playlist.getItemUri(position), 0);
	    				updating = true;
	    			}
	    			if (updating) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null)
	    					adapter.notifyDataSetChanged();
	    			}
				}
	    		break;
	    	case 19:
	    		if (playlist != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null) {
	    	    		// Deletion goes through the bound cache service, or else as a DELETE
	    	    		// intent.
	    	    		if (audioCacheService != null)	{
	    	    			audioCacheService.deleteItem(track.getUri());
	    	    		}
	    				else {
	    					Intent delete = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
	    							   	 					 null,
	    							   					 getApplicationContext(),
	    							   					 AudioCacheService.class);
	    					delete.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", track.getUri());
	    					startService(delete);
	    				}
	    			}
	    		}
	    		break;
	    	default:
	    		return super.onContextItemSelected(item);
			}
    		// Reached for every handled group, even when its action was skipped.
    		result = true;
    	}
    	else {
    		result = super.onContextItemSelected(item);
    	}
    	return result;
    }

	/**
	 * Inflates the radio controls into the stub, wires the buttons and the action bar, and
	 * restores the track-info, title and refresh state. It then gets the playlist in one of three
	 * ways. While the manager is busy, it leaves the list to the playlist receiver. If the tracks
	 * are expandable, it requests a load of the saved file. Otherwise it builds the list directly
	 * from the resource arrays and shows it.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.audio_list);

   		ViewStub stubView = (ViewStub)findViewById(R.id.music_controls);
   		if (stubView != null) {
   			stubView.setLayoutResource(R.layout.radio_controls);
   			// NO_ID leaves the inflated layout with its own id.
   			stubView.setInflatedId(View.NO_ID);
   			View controlsView = stubView.inflate();
   			if (controlsView == null) {
   				stubView.setVisibility(View.GONE);
   			}
   			else {
   	   			TextView textView = (TextView)controlsView.findViewById(R.id.track_title);
   	   			if (textView != null) {
   	   				// A colour the parser rejects leaves the default text colour.
   	   				try {
   	   					int trackTitleColor = ColorParser.parseColor("#bebebe");
   						textView.setTextColor(trackTitleColor);
   					} catch (IllegalArgumentException e) {
   					}
   	   			}
   			}
   		}
   		
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}
		if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
		}
    	if(pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Looked up once per instance and reused by the action bar and the share fallback.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
   		ActionBar bar = getSupportActionBar();
		if (bar != null) {
	   		ActionBarHelper.setupActionBar(bar,
							  false,
							  themeHelper.shouldUseHomeAsUp(this, "list"));
	   		ActionBarHelper.applyActionBarTheme(this, bar, themeId);
		}

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        View backgroundFrosting = (View)findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        boolean trackInfoPending = false;
        if(savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
        	pendingTrackItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
        	// Either an item still being fetched or an open dialog counts as track info in
        	// progress; this sets the load's age limit to 0 below.
        	trackInfoPending = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
        	statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
        	// The restored title goes back into the view at once.
        	if (statusText != null) setTrackTitle(statusText);
        	progressShowing = savedInstanceState.getBoolean(STATE_PROGRESS_SHOWING);
        	needRefreshAction = savedInstanceState.getBoolean(STATE_NEEDS_REFRESH_ACTION);
        	playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        
        pendingListRefresh = false;
    	// While the manager is loading or expanding, no new request is sent, and the list is left
    	// to the playlist receiver.
    	boolean isLoading = Radio103558_PlaylistManager.isLoadingOrExpanding(this);
    	if (!isLoading) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio103558_track_types,
    					   		   				  R.array.Radio103558_track_files);
			if (playlistExpandable) {
    			needRefreshAction = true;
		    	// The age limit is a day normally, and 0 while track info is showing or being
		    	// fetched.
		    	long cacheAgeLimit = ((showingTrackInfo == false)
		    			&& !trackInfoPending) ? DateUtils.DAY_IN_MILLIS
		    									    : 0;
    			requestPlaylistLoad(cacheAgeLimit);
    		}
    		else {
		    	playlist = (new PlaylistBuilder(this))
				  		   .setPath("Radio103558/radio_playlist_472732_260045_103558")
					  	   .setTrackResources(this,
					  		  R.array.Radio103558_track_files,
					  		  R.array.Radio103558_track_titles,
					  		  R.array.Radio103558_track_descriptions,
					  		  R.array.Radio103558_track_types)
					  	   .setLoadMode(PlaylistLoadMode.AUTOMATIC)
					  	   .setPlaylistMode(getPlaylistMode())
					  	   .setRepeatMode(RepeatMode.OFF)
					  	   .setOwnerClassName(getClass().getName())
					  	   .build();
		    	refreshList(listView);
    		}
    	}
    	else {
    		// On first creation the expandable check is made here; on recreation the restored
    		// flags are kept.
    		if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio103558_track_types,
						R.array.Radio103558_track_files);
	    		needRefreshAction = playlistExpandable;
    		}
    		// Shows the spinner again for an expansion that is still running.
    		if (Radio103558_PlaylistManager.isExpanding(this)) {
    			this.showRefreshProgress();
    		}
    	}
        // The hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        AudioServiceHelper.initialize(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
       	Display display = wm.getDefaultDisplay();
       	if (display != null) {
       		lastRotationValue = display.getRotation();
       	}
    }

    @Override
	public void onCreateContextMenu (ContextMenu menu,
	        						 View v,
	        						 ContextMenu.ContextMenuInfo menuInfo)
	{
		// Adds track info for a non-null item, the enabled ringtone kinds (the ringtone itself
		// only on a phone) and share. Each item has the unshifted row position as its id, and rows
		// outside the playlist get no items.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			else {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6,
						 adapterMenuInfo.position,
						 0,
						 R.string.audio_context_menu_track_info);
			}
			if (ringtoneEnabled	&& canSetRingtoneOnDevice()) {
				menu.add(1,
						 adapterMenuInfo.position,
						 0,
						 R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						 adapterMenuInfo.position,
						 0,
						 R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3,
						 adapterMenuInfo.position,
						 0,
						 R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4,
						 adapterMenuInfo.position,
						 0,
						 R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is the about dialog, 2 shows track details on a freshly inflated info
		// view, and 3 is an indeterminate progress dialog shown while the details are fetched.
		// Only the views are built here; onPrepareDialog fills them and starts the fetch each time
		// a dialog is shown.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2:
			// Track details
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its text
			// fields and scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this))
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListenerB(this))
				.setOnCancelListener(new DialogCancelResetListenerB(this))
				.create();
			break;
		case 3:
			// Retrieving track details
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogCancelTaskListenerB(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflates the radio menu, then either wires the share provider or removes share, then
    	// adds the default menu and keeps or removes refresh according to needRefreshAction. A
    	// spinner requested before the menu existed is shown now.
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
	    		if (provider != null) {
	    			provider.setShareHistoryFileName("share_history.xml");
	    			// The provider's intent is built once here, from the track at the moment the
	    			// menu is created.
	    			provider.setShareIntent(createShareIntent());
	    		}
	    	}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
    }
    
	@Override
    protected void onDestroy() {
		// Cancels any running track-info fetch and drops the service, pending item and artwork
		// references; onStop has already unbound the services and unregistered the receivers.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        pendingTrackItem = null;
        audioService = null;
        if (artworkView != null) {
        	artworkView.setImageDrawable(null);
        	artworkView.setBackgroundDrawable(null);
        	artworkView = null;
        }
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the tapped row, shifted by listOffset; a negative index is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Items left with result false fall through to ActionBarHelper and then to the superclass.
    	// This includes the shuffle items, which change the mode first, and the repeat items when
    	// there is no playlist.
    	boolean result = false;
    	switch (item.getItemId()) {
    	case R.id.stop:
			if (audioService != null) {
				Intent stop = new Intent(audioService.getStopAction(),
												null,
												this,
												audioService.getClass());
				startService(stop);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so that refreshList can restore it once the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
    		startActivity(createShareIntent());
    		result = true;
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
	    		result = true;
	    	}
	    	break;
    	case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		result = true;
	    	}
	    	break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		result = true;
	    	}
	    	break;
	    case R.id.goto_current_track:
	    	if (playlist != null) {
	    		AudioService service = audioService;
	    	}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	result = true;
	    	break;
    	}
    	if (!result) result = ActionBarHelper.handleOptionsItem(this, item);
    	if (!result) result = super.onOptionsItemSelected(item);
    	return result;
    }
	
    @Override
	protected void onPause() {
		// Saves the scroll position and player state each time the screen leaves the front.
		// retainingConfig is reset here and set only by onRetainNonConfigurationInstance.
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2: shows the title, or the no-title string, and shows each optional section
		// (artist, album, year, shoutcast, description) with its heading and divider only when its
		// text is non-empty. The description section also restores the saved scroll offset. Dialog
		// 3: starts the fetch for the pending item with stream metadata for live streams, the
		// metadata loader on an asset file descriptor for assets, and a file info task otherwise.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				
				View heading = (View)trackInfoView.findViewById(R.id.artist_heading);
				View divider = (View)trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				heading = (View)trackInfoView.findViewById(R.id.album_heading);
				divider = (View)trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				heading = (View)trackInfoView.findViewById(R.id.year_heading);
				divider = (View)trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = (View)trackInfoView.findViewById(R.id.description_heading);
				divider = (View)trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
					
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is applied once the scroll view has been laid out
							scrollView.post(new ScrollToPositionRunnableB(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			{
				// Runs on every showing of dialog 3, so each showing starts a new fetch for
				// pendingTrackItem.
				AudioItem track = pendingTrackItem;
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						pendingTrackItem = track;
						StationInfoListener listener = new StationInfoListener(this,
																	           track);
						StreamMetadataTask task = new StreamMetadataTask(listener);
						trackInfoTask = task;
						task.execute(track.getUri());
					}
					else {
						pendingTrackItem = track;
						StationInfoListenerB listener = new StationInfoListenerB(this, track);
						if (track.isAsset()) {
							MetadataLoader task = new MetadataLoader(listener);
							trackInfoTask = task;
							try {
								String fileName = track.getUri();
								String folder = playlist != null ? playlist.getAssetFolder() : null;
								// An asset is opened under the playlist's asset folder when the
								// folder is non-empty; for example, folder "tracks" and URI
								// "a.mp3" open "tracks/a.mp3".
								if (folder != null && !"".equals(folder))
									fileName = folder + "/" + fileName;
								AssetFileDescriptor fileDescriptor = getAssets().openFd(fileName);
								task.execute(fileDescriptor);
							}
							catch(IOException e) {
								// If the asset cannot be opened, the fetch state is cleared and a
								// runnable is posted instead of starting a task.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackItem = null;
								if (uiHandler != null)
									uiHandler.post(new RadioPlaybackStartRunnableB(this, track));
							}
						}
						else {
							FileInfoTask task = new FileInfoTask(listener);
							trackInfoTask = task;
							task.execute(track.getUri());
						}
					}
				}
				else {
					// With no pending item, no task starts and the error runnable is posted.
					if (uiHandler != null)
						uiHandler.post(new TrackInfoErrorRunnableB(this));
				}
			}
			break;
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

	@Override
    protected void onRestart() {
		super.onRestart();
		// For expandable playlists only, the manager's stored status decides what happens on
		// return: EXPANDED triggers another expansion, SAVED triggers a load of a file up to a day
		// old, and any other status does nothing.
		if (playlistExpandable)	{
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Radio103558_PlaylistManager
										  .readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
		}
	}
	
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back.
     */
    private final static String STATE_SHOWING_TRACK_INFO  = "ShowingTrackInfo";
	private final static String STATE_GETTING_TRACK_INFO  = "GettingTrackInfo";
	private final static String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String STATE_PROGRESS_SHOWING = "StartProgressWhenActionReady";
	private final static String STATE_NEEDS_REFRESH_ACTION = "NeedRefreshAction";
	private final static String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private final static String STATE_STATUS_TEXT = "StatusText";
	/**
	 * List view state saved with the instance, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is read here; the other keys are read in onCreate.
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
		// Marks that the activity is being kept across a configuration change; onPause resets it.
		retainingConfig = true;
		Object result = super.onRetainNonConfigurationInstance();
		return result;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Writes the list state, the pending track-info item, the dialog flag, the dialog's
		// current scroll offset while it shows, the fetched fields, both refresh flags, the
		// expandable flag and the title text.
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
        	outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackItem);
        }
        
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
       	if (showingTrackInfo && trackInfoView != null) {
       		View view = trackInfoView.findViewById(R.id.scrollview);
       		if (view != null) {
				// The live offset is taken only while the dialog's view exists; otherwise no
				// scroll key is written and onCreate reads 0.
				trackInfoScrollY = view.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
       	}
       	outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
       	outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
       	outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
       	outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
       	outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
       	outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
       	outState.putBoolean(STATE_PROGRESS_SHOWING, progressShowing);
       	outState.putBoolean(STATE_NEEDS_REFRESH_ACTION, needRefreshAction);
       	outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
       	outState.putString(STATE_STATUS_TEXT, statusText);
    }
	
    @Override
	protected void onStart() {
		// Rereads the play mode and binds the audio service unless it is bound or a bind is
		// pending. It binds the cache service, registers the three receivers and refreshes the
		// now-playing display. Each receiver is registered only while its field is null, and
		// onStop nulls the field after unregistering, so each start registers once.
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START",
									   null,
									   this,
									   AudioService.class);
			// Player type 3 is the same value the play button sends.
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE",
							3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound on every start without a guard, paired with the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
						"net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103558$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				this.registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
	    			"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio103558$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				this.registerReceiver(setRingtoneReceiver, intentFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103558$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				this.registerReceiver(playlistManagerReceiver, intentFilter);
		}
		{
			updateNowPlaying();
		}
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    	// Saves an expandable playlist unless the manager is already saving or expanding. It then
    	// cancels the cache-sync task, unbinds both services and unregisters the receivers.
    	if (playlistExpandable && !Radio103558_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
    	}
    	if (playlistLoadTask != null) {
    		playlistLoadTask.cancel(true);
    		playlistLoadTask = null;
    	}
        if (serviceBound)	{
        	unbindService(audioConnection);
        	serviceBound = false;
        	bindRequested = false;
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
		// Forgetting the cached views makes setTrackTitle and resetSeekBar look them up again, and
		// lets updateNowPlaying rewrite the title on the next start.
		trackTitleView    = null;
		seekBar           = null;
		// Also clears any pending spinner request, since the menu item may be rebuilt before the
		// next start.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }
	
}
