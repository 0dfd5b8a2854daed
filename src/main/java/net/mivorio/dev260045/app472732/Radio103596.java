/*
 * Runs a list screen for one radio playlist and keeps it in step with three services: AudioService
 * plays tracks, AudioCacheService downloads and keeps cached copies, and
 * Radio103596_PlaylistManager loads, expands and saves the playlist. onCreate either builds the
 * playlist straight from resource arrays or asks the manager to load a saved copy. onStart binds
 * the two services and registers the three receivers that carry results and player events back;
 * onStop saves, unbinds and unregisters them again. Commands reach the services as started
 * intents, while the Playlist object itself is handed over directly. The static helpers let the
 * receivers reach private methods, and shuffle and repeat choices are stored in a shared
 * preferences file that is read first.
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

public class Radio103596 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Created and registered in onStart and cleared in onStop, so a non-null value means the
	 * receiver is registered.
	 */
	private Radio103596$AudioServiceReceiver audioServiceReceiver;

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Refreshed from the podcast preferences on each onStart and handed out by getPlaybackMode.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	private static boolean initialized = true;
	private Toast toast = null;
	/**
	 * Cleared together with bindingRequested in onStop after unbinding; playTrack binds only while
	 * it is false.
	 */
	boolean serviceConnected = false;
	/**
	 * Stops onStart from binding again while an earlier bind request is outstanding.
	 */
	private boolean bindingRequested = false;
	/**
	 * These three flags are assigned only here, so the context menu never offers the ringtone,
	 * notification or alarm entries, and setRingtone is never reached from it.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	PlaylistLoadTask currentTask;
	/**
	 * The activity's own playlist; the playlist-manager receiver swaps in each newly loaded or
	 * expanded one, and it may be the very object the service holds or a separate one matched with
	 * isSamePlaylist.
	 */
	Playlist playlist;
	boolean timeHidden = false;

	/**
	 * Created with the activity, so its posts run on the thread that built the activity.
	 */
	private final Handler mainHandler = new Handler();
	private static HomeAsUpPolicy actionBarStyler = new HomeAsUpPolicy();
	private int displayRotation = -1;
	private ServiceConnection serviceConnection = new AltRadioServiceConnection(this);
	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
	/**
	 * Posted one second ahead on the time view by updateNowPlaying while the service plays.
	 */
	Runnable positionUpdater = new AltProgressUpdater(this);
	TextView currentTimeView;
	ProgressTimer progressTimer = new ProgressTimer(new AltBlinkRunnable(this));
	SeekBar seekBar;
	/**
	 * Texts for the track-info dialog; kept across recreation through the instance-state bundle
	 * and written into the dialog by onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details dialog 3 is fetching; saved as a parcelable so onCreate can tell that
	 * a fetch was under way.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;

	int trackInfoScrollY;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	private TextView trackTitleView;
	private ImageView frostingView;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing, so it can
	 * be saved and compared with no_track by the audio receiver.
	 */
	String statusText;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Added to list positions to get playlist indexes; it is assigned nowhere, so it stays 0 and a
	 * row's position is its playlist index.
	 */
	private int positionOffset;
	private Parcelable listState;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Radio103596LoadTask loadTask;
	private boolean playlistExpandable;
	/**
	 * True while a spinner is wanted but the refresh menu item does not exist yet;
	 * showRefreshProgress clears it once the spinner is actually set.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only for playlists that can
	 * be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Cleared in onCreate; when true, the next refreshList that finds both a playlist and a
	 * service may start track 0 and then clears it.
	 */
	boolean pendingSync;
	private Radio103596$PlaylistManagerReceiver playlistManagerReceiver;
	private MenuItem refreshMenuItem;
	private Radio103596$SetRingtoneReceiver ringtoneReceiver;


	/**
	 * Gets a description of the given audio item.
	 */
	private String describeTrack(AudioItem item) {
		String result;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				result = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Bracketed parts keep the order album, artist, year and skip empty ones. Example:
				// title "Song", album "Live", no artist, year "1999" gives "Song (Live, 1999)";
				// with only an artist "Ann" it gives "Song (Ann)".
				if (haveAlbum || haveArtist || haveYear) {
					result += " (";
					if (haveAlbum) {
						result += album;
						if (haveArtist) {
							result += ", " + artist;
						}
						if (haveYear) {
							result += ", " + year;
						}
					}
					else if (haveArtist) {
						result += artist;
						if (haveYear) {
							result += ", " + year;
						}
					}
					else if (haveYear) {
						result += year;
					}
					result += ")";
				}
				// The item's URI follows after a space when the item asks for it to be shown.
				if (item.shouldShowUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
			else {
				// Without a title the URI alone is used, or an empty string when there is none.
				String fileOrUrl = item.getUri();
				if (fileOrUrl != null && fileOrUrl.length() > 0) {
					result = item.getUri();
				}
				else {
					result = "";
				}
			}
		}
		else {
			result = "";
		}
		// Every path, a null item included, goes through the listening_to format string with the
		// description filled in.
		return getString(R.string.listening_to, result);
	}


	/**
	 * Sets a ringtone, notification, or alarm sound from the given track. If the track is not accessible then a
	 * message is displayed.
	 *
	 * @param trackIndex
	 * 		The track to make into a ringtone.
	 * @param type
	 * 		The ringtone type. One of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or
	 * 		RingtoneManager.TYPE_ALARM
	 */
	private void setRingtone(int trackIndex, int type) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state, read-only
		// included, ends in the no-storage toast.
		boolean canSave = "mounted".equals(Environment.getExternalStorageState());
		if (canSave) {
			if (playlist != null) {
				// An out-of-range index gives null and the could-not-get-item toast rather than an
				// exception.
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					// Live streams are refused for every sound type, checked before the telephony
					// rule.
					if (item.getTrackType().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(type);
						String canNotDo = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
						Toast.makeText(this, canNotDo, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The work runs in SetRingtoneService with the item, the playlist's asset
						// folder and the type; its outcome comes back as RINGTONE_SET or ERROR
						// broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER",
								playlist.getAssetFolder());
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// External storage is not available.
			String ringtoneTypeName = getRingtoneTypeName(type);
			String toastText = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}
	}


	private void loadPlaylist(long ageLimitMillis) {
		// Asks the manager to read the saved JSON file unless it is older than ageLimitMillis; the
		// answer arrives at the playlist-manager receiver as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED. Callers pass 0 or 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
		Intent loadIntent = new Intent("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.LOAD", null,
				this, Radio103596_PlaylistManager.class);
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
				"Radio103596_playlist.json");
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
				ageLimitMillis);
		startService(loadIntent);
	}


	private void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap the playlist into the
			// existing one, which is cast to PlaylistAdapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio103596));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll spot stored by savePlaybackPosition; with nothing stored it goes
			// to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int scrollPos = prefs.getInt("listIndex", 0);
				int yOffset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(scrollPos, yOffset);
			}
			// Track 0 starts if the service is idle, or active on a different playlist. The flag
			// is cleared only once both playlist and service exist, so an earlier call leaves it
			// set for a later one.
			if (pendingSync && playlist != null && audioService != null) {
				boolean inService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !inService) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}


	private void showToast(String text) {
		// Null or empty text shows nothing; one Toast is kept and only its text is swapped, so a
		// new message replaces the current one's text.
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


	private void setPlaylistMode(PlaylistMode mode, String toast) {
		// The mode goes to both the activity's list and the service's list because they can be
		// separate objects; either may be missing.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		// Stored under PLAYLIST_MODE, which getPlaylistMode reads before asking any playlist;
		// commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu callers pass null and get no toast; the shuffle indicator passes text.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}


	private void setRepeatMode(RepeatMode mode, String toast) {
		// Unlike the playlist mode, the repeat mode is set on the service itself rather than on
		// the service's playlist.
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
				// The repeat indicator's click handler reads REPEAT_MODE back to choose the next
				// mode in its cycle.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}


	private void updatePlayButtons(boolean isPlaying) {
		// The pause button shows only when playing and the service holds this activity's playlist;
		// in every other case the play button shows. Both buttons are looked up lazily.
		if (isPlaying && isPlayingThisPlaylist()) {
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	private void playTrack(int index) {
		// Preconditions: a list adapter is set and index is within its range, since the adapter's
		// item is read directly.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service gets this playlist before the play intent, so the TRACK_INDEX extra
			// refers to it; auto-resume is switched off first.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateNowPlaying take the title from
			// the service again.
			trackTitleView = null;
			// Without a connection the service is bound with the same intent; otherwise the screen
			// is refreshed at once.
			if (!serviceConnected) {
				bindingRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}


	/**
	 * Sets the displayed elapsed time.
	 */
	private void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}


	/**
	 * Transfers the service's playback state to playlist p and hands p to the service.
	 *
	 * @param p
	 * 		The playlist that receives the state.
	 */
	static void syncPlaylist(Radio103596 activity, Playlist p) {
		// Nothing happens without a service or p. When the service holds a different playlist the
		// method returns before handing p over, so the service keeps its own list.
		if (activity.audioService != null && p != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The index is carried over only when the service's object is not the activity's
				// own playlist; for the same instance only the state is copied.
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(p)) {
						return;
					}
					// Make the new playlist resume at the item the service is on.
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service list is on index 3 and that item is the service's
					// current item, so p moves to 3. If they differ, or the index is -1, p is
					// searched for the current item and then for its URI; a miss leaves -1 and p's
					// index unchanged.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
							activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = p.indexOfItem(item);
							if (index == -1) {
								index = p.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (p.isValidIndex(index)) {
						p.setCurrentIndex(index);
					}
				}
				// The player state is copied in both branches above.
				p.setPlayerState(activity.audioService.getState());
			}
			// Update the stored service playlist.
			activity.audioService.setPlaylist(p);
			activity.audioService.notifyPlaylistChanged();
		}
	}


	// Entry points used by the receivers and helper classes of this activity.

	static void showList(Radio103596 activity, ListView listView) {
		activity.refreshList(listView);
	}


	static boolean isCached(Radio103596 activity, String uri) {
		// True only with the cache service bound, a non-empty URI, and an existing file at the
		// cache path the service gives for it.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}


	static void showPlayButtons(Radio103596 activity, boolean isPlaying) {
		activity.updatePlayButtons(isPlaying);
	}


	static void showTrackTitle(Radio103596 activity, String title) {
		activity.setTrackTitle(title);
	}


	static void showTimeText(Radio103596 activity, String time) {
		activity.setTimeText(time);
	}


	static void playFirstTrack(Radio103596 activity) {
		activity.playTrack(0);
	}


	/* The play mode read from the settings in onStart, which the connections hand to the services. */
	PlaybackMode getPlaybackMode() {
		return playerType;
	}


	/* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
	void startCacheSync() {
		// The earlier task is asked to stop before a new one starts, and the new task gets the
		// activity before execute.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new Radio103596LoadTask();
		loadTask.radio = this;
		loadTask.execute();
	}


	private String getRingtoneTypeName(int type) {
		String ringtoneTypeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			}
			default: {
				// Reached only by a type outside the three RingtoneManager constants.
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return ringtoneTypeName;
	}


	/**
	 * Sets the displayed track title.
	 */
	private void setTrackTitle(String title) {
		// statusText is recorded before the view lookup, so it holds the title even when the view
		// is missing.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}


	final void expandPlaylist() {
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio103596_PlaylistManager.class);

		// Unlike the one in onCreate, this playlist is given no track resources; the manager fills
		// it from the four resource arrays sent below, saves it after expanding, and answers with
		// PLAYLIST_EXPANDED or ERROR.
		Playlist p = new PlaylistBuilder(this)
				.setPath("Radio103596/radio_playlist_472732_260045_103596")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		if (p != null) {
			// The manager reads its working playlist from this static slot, so it must be set
			// before startService.
			Radio103596_PlaylistManager.setCurrentPlaylist(p);

			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio103596_track_files);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio103596_track_titles);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio103596_track_descriptions);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio103596_track_types);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
					"Radio103596_playlist.json");
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner appears at once, or is deferred until the refresh item exists.
			showRefreshProgress();
		}
		else {
			// If the builder returns null, a toast is shown and the list is redrawn with whatever
			// playlist is already there.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}


	final PlaylistMode getPlaylistMode() {
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException if the stored name matches no PlaylistMode
		// constant.
		PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}


	private void savePlaybackPosition() {
		// Stores the list's scroll spot: the first visible row and the top edge of its view.
		// Example: row 7 first with 20 px scrolled off gives listIndex 7 and listTop -20, which
		// refreshList passes to setSelectionFromTop. The player state and current index are saved
		// as well when a playlist exists.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int y = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", y);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}


	final boolean isPlayingThisPlaylist() {
		// The service's playlist, or null when it has none, is passed to isSamePlaylist; the
		// result is false without a service or an activity playlist.
		Playlist servicePlaylist = (audioService != null && playlist != null && audioService.getPlaylist() != null) ?
				audioService.getPlaylist() :
				null;
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(servicePlaylist);
	}


	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
		// none.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}


	private Intent createShareIntent() {
		// The service's current track comes first: its now-playing text unless that is no_track,
		// plus its URI when shown. Only when the service has no current track is the activity's
		// current item described instead.
		String shareTrack = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareTrack = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (shareTrack.length() > 0) {
					shareTrack += " ";
				}
				shareTrack += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareTrack = describeTrack(playlist.getCurrentItem());
		}
		// Reached with an empty text when, for example, the service track's text is no_track and
		// its URI hidden; the app title is used then.
		if (shareTrack.length() == 0) {
			shareTrack = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareTrack);
		return intent;
	}


	private void showRefreshProgress() {
		// With the refresh item present the spinner is set and the pending flag cleared; otherwise
		// refreshInProgress records the request and onCreateOptionsMenu shows it once the item
		// exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}


	final void updateNowPlaying() {
		// Does nothing unless the service exists and holds this activity's playlist.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is taken from the service only when no title view is cached, which
				// playTrack and onStop arrange by clearing it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int cp = audioService.getCurrentPosition();
				// A position of -1 means none is known and shows "0:00".
				if (cp != -1) {
					setTimeText(TimeFormatter.formatTime(cp));
				}
				else {
					setTimeText("0:00");
				}
				// The updater is posted only with a known time view, which setTimeText has just
				// tried to look up.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}


	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.SAVE", null,
				this, Radio103596_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103596_playlist.json");
		// The manager takes the playlist from its static slot, so it is set before startService;
		// the file name matches the one loadPlaylist reads.
		Radio103596_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the playlist to the service and passes its current index, or 0 without a
			// playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this list, prev and next go through the service;
				// otherwise only the local current index moves and the rows are redrawn, with no
				// playback started.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL; SEQUENTIAL switches
				// to SHUFFLE.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Steps on from the mode saved by setRepeatMode.
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
				// With nothing stored the cycle starts from OFF, so the first tap sets ONE_TRACK,
				// the next ALL_TRACKS, then OFF again.
				switch ((savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the row position that onCreateContextMenu used as id; adding
		// positionOffset turns it into a playlist index.
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int id = positionOffset + itemId;
			switch (item.getGroupId()) {
				// Groups 1 to 3 enter the menu only when the matching flag is set, and the flag is
				// checked again here.
				case 1: {
					if (ringtoneAllowed) {
						setRingtone(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationAllowed) {
						setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmAllowed) {
						setRingtone(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Group 4 shares one track's description as plain text through ACTION_SEND.
				case 4: {
					if (shareAllowed) {
						Intent i = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								String shareText = describeTrack(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(this, themeId));
								}
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (i != null) {
							startActivity(i);
						}
					}
					break;
				}
				// onPrepareDialog for dialog 3 reads pendingTrackInfoItem to start the fetch, so
				// it is set before showDialog.
				case 6: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				}
				// Groups 11 and 12 download a cacheable, non-live item, directly when the cache
				// service is bound and otherwise as a started DOWNLOAD intent carrying AUTOPLAY
				// true for 11 and false for 12.
				case 11: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				// Cancelling needs a bound cache service; without one the selection is still
				// reported as handled.
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem t = playlist.getItem(id);
						if (t != null) {
							audioCacheService.cancelDownload(t.getUri());
						}
					}
					break;
				}
				// Groups 14 and 15 both start the selected track.
				case 14: {
					playTrack(id);
					break;
				}
				case 15: {
					playTrack(id);
					break;
				}
				// Pause and stop act only when the selected row is the current item of the
				// playlist the service holds.
				case 16: {
					boolean checkService = false;
					if (audioService != null && playlist != null) {
						checkService =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					}
					if (checkService) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 17: {
					boolean checkService = false;
					if (audioService != null && playlist != null) {
						checkService =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					}
					if (checkService) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				// Group 18 resets a track: if it is the service's current one the service releases
				// it, and in either case its cache progress goes back to 0 when the cache service
				// is bound; the rows are redrawn when anything changed.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean checkService =
								playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						boolean updateList = false;
						if (checkService) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.releaseCurrentTrack();
							updateList = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(id), 0);
							}
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(id), 0);
								updateList = true;
							}
						}
						if (updateList) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Deletes the cached copy, directly when bound and through a started DELETE intent
				// otherwise.
				case 19: {
					if (playlist != null) {
						AudioItem t = playlist.getItem(id);
						if (t != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(t.getUri());
							}
							else {
								Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", t.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				// Unknown groups return the superclass result at once instead of reporting
				// handled.
				default: {
					return super.onContextItemSelected(item);
				}
			}
			handled = true;
		}
		else {
			// An item id of -1 is not a row, so it goes to the superclass too.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean needPendingTrackInfo = false;
		// The controls stub is filled with the radio layout; an inflated id of -1, View.NO_ID,
		// leaves the layout's own root id in place.
		ViewStub riff = (ViewStub)findViewById(R.id.music_controls);
		if (riff != null) {
			riff.setLayoutResource(R.layout.radio_controls);
			riff.setInflatedId(-1);
			View inflated = riff.inflate();
			if (inflated == null) {
				riff.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// An unparsable colour is ignored and the title keeps its layout colour.
					try {
						int titleColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(titleColor);
					}
					catch (IllegalArgumentException e) {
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
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// themeId is resolved only while it still holds -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		// Restores what onSaveInstanceState wrote; a pending track-info fetch or an open info
		// dialog makes the load below use age limit 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			needPendingTrackInfo = pendingTrackInfoItem != null;
			needPendingTrackInfo |= showingTrackInfo;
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
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		// If the manager is idle, an expandable playlist is loaded from its saved file, accepting
		// a copy up to one day old, while a plain one is built at once from the four resource
		// arrays and shown.
		if (!Radio103596_PlaylistManager.isLoadingOrExpanding(this)) {
			if (Playlist.isExpandable(this, R.array.Radio103596_track_types, R.array.Radio103596_track_files)) {
				needRefreshAction = true;
				playlistExpandable = true;
				loadPlaylist(showingTrackInfo || needPendingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			}
			else {
				playlistExpandable = false;
				playlist = new PlaylistBuilder(this)
						.setPath("Radio103596/radio_playlist_472732_260045_103596")
						.setTrackResources(this,
								R.array.Radio103596_track_files,
								R.array.Radio103596_track_titles,
								R.array.Radio103596_track_descriptions,
								R.array.Radio103596_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName())
						.build();
				refreshList(lv);
			}
		}
		else {
			// While the manager is busy its broadcasts will deliver the result; on a fresh start
			// the flags are worked out here because no bundle restored them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio103596_track_types,
						R.array.Radio103596_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio103596_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row position, not the playlist index, becomes the item id; onContextItemSelected
		// adds positionOffset back. An invalid index or a missing playlist leaves the menu without
		// entries.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int id = info.position + positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(id)) {
				AudioItem t = playlist.getItem(id);
				if (t != null) {
					menu.setHeaderTitle(t.getTitle());
					menu.add(
							6,
							info.position,
							0,
							R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs telephony, matching the check setRingtone makes.
				if (ringtoneAllowed && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(
							2,
							info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			// Dialog 2's inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can fill and read it; dialog 3 is an indeterminate progress
			// dialog shown while track info loads.
			case 0: {
				result = DialogFactory.createAboutDialog(this);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio103596TrackInfoOkListener(this))
						.setOnCancelListener(new Radio103596TrackInfoCancelListener(this))
						.create();
				break;
			}
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			}

			default: {
				result = super.onCreateDialog(id);
				break;
			}
		}
		return result;
	}


	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// shareProviderEnabled is assigned only at its declaration, so the share action is always
		// removed here.
		if (shareProviderEnabled) {
			MenuItem inr = menu.findItem(R.id.share);
			if (inr != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)inr.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		// Cancels any running track-info task and drops the references to the service, the pending
		// item and the frosting view's drawables.
		if (trackInfoTask != null) {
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


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row plays it; the row position plus the offset is the playlist index.
		int index = positionOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A true value means the item was handled and skips the fallbacks at the end; the shuffle
		// items leave it false, so they also reach ActionBarHelper and the superclass.
		boolean servicePresent = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				servicePresent = true;
				break;
			}
			case R.id.refresh: {
				// The scroll spot is stored before expanding so refreshList can restore it in the
				// rebuilt list.
				savePlaybackPosition();
				expandPlaylist();
				servicePresent = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				servicePresent = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					servicePresent = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					servicePresent = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					servicePresent = true;
				}
				break;
			}
			// Only shows a no-current-track toast.
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				servicePresent = true;
				break;
			}
		}
		return servicePresent || ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Stores the scroll spot and player state each time the activity leaves the front.
		savePlaybackPosition();
		retainingConfig = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section's heading, rule line and text show when its value is non-empty and hide
			// otherwise; an empty title shows the track_has_no_title text instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View labelView = trackInfoView.findViewById(R.id.album_heading);
				View lineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted to run later on the view's thread
							// rather than during this preparation.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				}
				else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 picks a loader: live streams read stream metadata from the URI, asset items
			// read tags from the asset file, and other items go to FileInfoTask. Each task is
			// stored in trackInfoTask so onDestroy can cancel it.
			AudioItem t = pendingTrackInfoItem;
			if (t != null) {
				boolean isRemote = t.getTrackType().isLiveStream();
				if (isRemote) {
					pendingTrackInfoItem = t;
					AltRadioMetadataListener loaderListener = new AltRadioMetadataListener(this, t);
					StreamMetadataTask remoteInfoTask = new StreamMetadataTask(loaderListener);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(t.getUri());
				}
				else {
					pendingTrackInfoItem = t;
					AltRadioResultListener loaderListener = new AltRadioResultListener(this, t);
					boolean canLoadFromMetadata = t.isAsset();
					if (canLoadFromMetadata) {
						MetadataLoader metadataLoader = new MetadataLoader(loaderListener);
						trackInfoTask = metadataLoader;
						try {
							String path = t.getUri();
							String assetPath = playlist != null ? playlist.getAssetFolder() : null;
							// Example: asset folder "music" and URI "a.mp3" give "music/a.mp3"; an
							// empty or missing folder leaves the URI as it is.
							if (assetPath != null && !"".equals(assetPath)) {
								path = assetPath + "/" + path;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
							metadataLoader.execute(assetFileDescriptor);
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ErrorPostRunnable(this, t));
							}
						}
					}
					else {
						FileInfoTask fileInfoTask = new FileInfoTask(loaderListener);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(t.getUri());
					}
				}
			}
			else {
				// Without a pending item the clear runnable is posted instead of starting a fetch.
				if (mainHandler != null) {
					mainHandler.post(new ClearInfoRunnable(this));
				}
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload here: a stored EXPANDED status expands again, SAVED
		// loads the file with the one-day limit, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Radio103596_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is kept and applied in onResume, which runs after this callback.
		listState = state.getParcelable("listState");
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the info dialog is showing.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}


	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);
		// The play mode is read again on each start, so a settings change takes effect on return.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// The audio service is bound at most once per start and stop cycle; PLAYER_TYPE travels
		// with the bind intent.
		if (!serviceConnected && !bindingRequested) {
			bindingRequested = true;
			Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unbind in onStop that has no
		// condition.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only when its field is null; onStop unregisters and clears
		// them, so each start registers them once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103596$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio103596$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103596$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Without a connected service this does nothing.
		updateNowPlaying();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio103596_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Only a connected service is unbound, and both flags are reset so the next onStart binds
		// again.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindingRequested = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the cached views makes them be looked up again after the next start, and makes
		// updateNowPlaying set the title anew.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and the pending-spinner flag.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}


	@Override
	protected void onUserLeaveHint() {
	}
}
