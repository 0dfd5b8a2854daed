/*
 * Shows a station playlist as a list with play, pause, stop, previous and next controls, and
 * drives a bound audio service and an audio cache service from it. onCreate either builds the list
 * straight from resource arrays or asks the playlist manager service to load or expand it. The
 * manager's answer comes back through a receiver that installs the result. onStart binds both
 * services and registers three receivers, and onStop undoes all of it, so broadcasts only reach
 * the activity between those calls. Fields such as playlist, audioService, seekBar and statusText
 * are shared with the receivers and callbacks through the static helpers at the end.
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

public class Radio103613 extends SherlockListActivity implements View.OnClickListener {
	private static final int DIALOG_DATA_USAGE_CONFIRM = 0;
	private static final int TRACK_INFO_ACTIVITY = 2;
	private static final int PROGRESS_DIALOG = 3;
	/**
	 * One day in milliseconds. loadPlaylist passes it as the maximum age of the saved playlist
	 * file.
	 */
	private static final long PLAYLIST_EXPANSION_THRESHOLD_TIME = 86400000L;
	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group, and each item's id
	 * carries its row position.
	 */
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_PLAY_ALL = 11;
	private static final int CONTEXT_GROUP_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_PLAY_TRACK = 14;
	private static final int CONTEXT_GROUP_APPEND_TO_QUEUE = 15;
	private static final int CONTEXT_GROUP_PAUSE = 16;
	private static final int CONTEXT_GROUP_STOP = 17;
	private static final int CONTEXT_GROUP_RESET = 18;
	private static final int CONTEXT_GROUP_DELETE = 19;
	/**
	 * The list shown here. The manager receiver replaces it after a load or an expansion, and
	 * isSamePlaylist against the service's list decides whether this activity counts as the one
	 * playing.
	 */
	Playlist playlist;
	PlaylistLoadTask playlistLoadTask;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView albumArtView;
	/**
	 * Set when the spinner is asked for before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set for expandable playlists
	 * and is saved across recreation.
	 */
	private boolean refreshWhenReady;
	private boolean playlistExpandable;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation and compared with the
	 * no-track string by the receivers.
	 */
	String statusText;
	private MenuItem refreshMenuItem;
	private CacheSyncTask4 playlistSaveTask;
	private final Handler handler = new Handler();
	AudioService audioService;
	private int themeId = -1;
	private Radio103613$AudioServiceReceiver audioServiceReceiver;
	PlaybackMode playerType = PlaybackMode.STREAM;
	private Parcelable savedListState;
	/**
	 * Added to list positions in the click and context menu handlers to turn them into playlist
	 * indexes.
	 */
	private int playlistOffset;
	private Radio103613$SetRingtoneReceiver setRingtoneReceiver;
	private Radio103613$PlaylistManagerReceiver playlistManagerReceiver;
	private static boolean sFirstLaunch = true;
	private Toast statusToast = null;
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * serviceBinding stops onStart from starting a second bind while one is pending;
	 * retainingConfig is true from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean serviceBinding = false, retainingConfig;
	private boolean ringtoneEnabled = false,
			notificationEnabled = false,
			alarmEnabled = false,
			shareEnabled = true,
			shareProviderEnabled = false;
	/**
	 * When set, refreshList may start track 0 and then clears the flag; onCreate resets it to
	 * false.
	 */
	boolean needsInitialLoad;
	private int screenRotation = -1;
	/**
	 * Both connections are passed to bindService in onStart and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Radio103613AudioServiceConnection(this),
			cacheServiceConnection = new Radio103613CacheServiceConnection(this);
	AudioCacheService audioCacheService;
	boolean serviceBound = false,
			serviceFlag,
			timeHidden = false;
	boolean showingTrackInfo;
	String trackInfoTitle,
			trackInfoAlbum,
			trackInfoArtist,
			trackInfoYear,
			trackInfoShoutcast,
			trackInfoDescription;
	int trackInfoScrollY;
	AudioItem pendingInfoItem;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Runs the blinking clock shown while paused; startTimeBlink and stopTimeBlink switch it on
	 * and off.
	 */
	ProgressTimer progressHandler = new ProgressTimer(new Radio103613VisibilityToggler(this));
	/**
	 * updateNowPlaying posts it one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new Radio103613ProgressUpdater(this);

	@Override
	protected void onActivityResult(int rc, int resultCode, Intent data) {
		super.onActivityResult(rc, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Sends the chosen track to SetRingtoneService, or shows a long toast for the first check that
	 * fails: storage not mounted, no playlist, no item at that index, a live stream, or a ringtone
	 * request on a device without telephony. For example, trackNum 5 on a three-item list leaves
	 * selectedItem null and gives the could-not-get-item error. The outcome of the service's own
	 * work arrives later as a broadcast.
	 */
	private void setAsRingtone(int trackNum, int ringtoneType) {
		// External storage has to be in the mounted state before anything else is checked.
		boolean ready = "mounted".equals(Environment.getExternalStorageState());

		String error = null;
		if (ready) {
			AudioItem selectedItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackNum)) {
					selectedItem = playlist.getItem(trackNum);
				}
				if (selectedItem != null) {
					if (!selectedItem.getTrackType().isLiveStream()) {
						boolean proceed = true;
						// Only TYPE_RINGTONE needs a phone; notification and alarm sounds go ahead
						// on devices without telephony.
						if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							error = getString(R.string.unable_to_set_ringtone_on_wifi);
							proceed = false;
						}

						if (proceed) {
							Intent si = new Intent(this, SetRingtoneService.class);

							si.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", selectedItem);
							si.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
							si.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(si);
						}
					}
					else {
						error = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
					}
				}
				else {
					error = getString(R.string.error_could_not_get_selected_item);
				}
			}
			else {
				error = getString(R.string.error_no_playlist);
			}
		}
		else {
			error = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
		}
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;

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
	 * Asks the playlist manager service to read the saved playlist file, with maxAge as the
	 * largest age in milliseconds it may have. The result arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED at the manager receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent pi = new Intent("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.LOAD", null,
				this, Radio103613_PlaylistManager.class);
		pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103613_playlist.json");
		pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(pi);
	}

	/**
	 * Builds a playlist shell from the path, modes and owner, without track resources, and
	 * publishes it as the manager's current playlist. It then asks the manager to fill it from the
	 * four track resource arrays and save it. The answer comes back as PLAYLIST_EXPANDED or an
	 * ERROR status. If the builder returns null, a toast is shown and the list is redrawn with the
	 * playlist already held.
	 */
	final void expandPlaylist() {
		Intent pi;

		pi= new Intent("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103613_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this)
			.setPath("Radio103613/radio_playlist_472732_260045_103613")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName())
			.build();
		if (playlist != null) {
			// Set before the request is sent; the manager receiver reads it back with
			// getCurrentPlaylist when the expansion ends.
			Radio103613_PlaylistManager.setCurrentPlaylist(playlist);
			pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103613_track_files);
			pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103613_track_titles);
			pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103613_track_descriptions);
			pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103613_track_types);
			pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103613_playlist.json");
			pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(pi);
			// The spinner stays up until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position that savePlayerState wrote. A null list view skips everything,
	 * including the initial-load check.
	 */
	private void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio103613));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// The 0 defaults put a first launch at the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Runs only once. Track 0 plays if the service is paused, or if it is active on a
			// different playlist; the flag is cleared whatever the outcome.
			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPaused() || audioService.isActive() && !matchingPlaylist) {
					playTrack(0);
				}
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Reuses one toast, so quick mode changes replace its text instead of queuing toasts; null or
	 * empty messages are dropped.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Applies the mode to both the activity's list and the service's list, which may be the same
	 * object. It then stores the mode under PLAYLIST_MODE, where getPlaylistMode reads it before
	 * anything else. commit writes synchronously, and the toast is optional.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Works like setPlaylistMode, except that the service takes the mode itself. The stored
	 * REPEAT_MODE is what the repeat toggle in onClick reads to find the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Exactly one of play and pause is shown: pause while playing. Playing only counts when the
	 * service holds this playlist, so another list playing still shows play here. The button views
	 * are looked up lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlaylistPlaying();
		// Set up buttons.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTrackTitle(String title) {
		// statusText is updated even when the title view is missing, so the saved state and the
		// receivers' comparisons still see the latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Assumes a phone when the telephony service is unavailable; otherwise any phone type other
	 * than PHONE_TYPE_NONE counts.
	 */
	private boolean isPhone() {
		boolean phone = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			phone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return phone;
	}

	/**
	 * Asks the manager to write the playlist to the same file that loadPlaylist and expandPlaylist
	 * name.
	 */
	final void savePlaylist() {
		Intent pi = new Intent("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.SAVE", null,
				this, Radio103613_PlaylistManager.class);
		pi.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103613_playlist.json");
		// Pass a reference to the current playlist.
		Radio103613_PlaylistManager.setCurrentPlaylist(playlist);
		startService(pi);
	}

	/**
	 * Records the first visible row and its pixel offset so refreshList can restore the scroll,
	 * and also the player state and current track when a playlist exists. A row scrolled 20 pixels
	 * above the top gives top -20, and setSelectionFromTop(index, -20) brings back the same view.
	 */
	private void savePlayerState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null ? 0 : v.getTop());

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putInt("listIndex", index);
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
	 * True when the service is bound and its playlist matches this one by isSamePlaylist; it does
	 * not check whether audio is actually sounding.
	 */
	final boolean isPlaylistPlaying() {
		boolean playing = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				playing = true;
			}
		}
		return playing;
	}

	final PlaylistMode getPlaylistMode() {
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException if the stored name matches no constant.
		PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				// SEQUENTIAL is used when nothing is stored and neither list exists.
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Also clears progressWhenReady, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Acts only when the service holds this playlist. The title is fetched only while
	 * trackTitleView is unset, which playTrack and onStop force by nulling it. A position of -1
	 * shows 0:00, and so does a service without a current track. The buttons always follow the
	 * service's playing state.
	 */
	final void updateNowPlaying() {
		//
		// Update state of seek bar and find out what current track is.
		//
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();

				if (position != -1) {
					setCurrentTime(TimeFormatter.formatTime(position));
				}
				else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Schedules progressUpdater one second later on the time view's message queue,
					// only while the service is playing.
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * If the menu has not been created yet, the request is kept in progressWhenReady and
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play hands this playlist to the service and starts at its current index, or at 0
			// when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent pi = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					pi.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					pi.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
					startService(pi);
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
				// When the service holds this list, previous and next go to the service. Otherwise
				// only the list's cursor moves and the rows are redrawn, and nothing starts
				// playing.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles to SEQUENTIAL; SEQUENTIAL toggles to
				// SHUFFLE.
				PlaylistMode currentMode = getPlaylistMode();

				if (currentMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// The toggle steps on from the mode saved by setRepeatMode.
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
				RepeatMode repeatMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;

				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing stored value counts
				// as OFF, so the first tap repeats the current song.
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Each item's id is its row position, and adding playlistOffset gives the playlist index. An
	 * id of -1 and unknown groups go to the superclass. Every handled group returns true, even
	 * when a guard skips its action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed;

		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;
			switch (item.getGroupId()) {
			case CONTEXT_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_GROUP_SHARE:
				if (shareEnabled) {
					// The track label is sent as plain text through an ACTION_SEND intent; with no
					// playlist or item only a toast is shown.
					Intent sharingIntent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							String text = buildTrackLabel(item2);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sharingIntent != null) {
						startActivity(sharingIntent);
					}
				}
				break;
			case CONTEXT_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						// The lookup itself starts in onPrepareDialog, when the progress dialog is
						// prepared.
						pendingInfoItem = item2;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case CONTEXT_GROUP_DELETE:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Uses the bound cache service directly when it is available; otherwise it
						// starts the service with an intent that carries the item's URI.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item2.getUri());
						}
						else {
							Intent i = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item2.getUri());
							startService(i);
						}
					}
				}
				break;
			case CONTEXT_GROUP_DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. PLAY_ALL differs only in
					// asking for autoplay: the third argument here and the AUTOPLAY extra are
					// false.
					if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						}
						else {
							Intent i = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item2.getUri());
							i.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			case CONTEXT_GROUP_PLAY_ALL:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						}
						else {
							Intent i = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", item2.getUri());
							i.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				break;
			case CONTEXT_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case CONTEXT_GROUP_PLAY_TRACK:
				playTrack(index);
				break;
			case CONTEXT_GROUP_APPEND_TO_QUEUE:
				playTrack(index);
				break;
			case CONTEXT_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service holds this playlist and the row is
					// its current track; auto-resume is switched off before the service intent is
					// sent.
					boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

					if (current) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case CONTEXT_GROUP_STOP:
				if (audioService != null && playlist != null) {
					boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

					if (current) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case CONTEXT_GROUP_RESET:
				if (audioService != null && playlist != null) {
					boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean changed = false;

					// Reset releases the service's track only when the row is the current one. In
					// both branches the cached progress for the item's URI is set to 0 if the
					// cache service is bound, and the rows are redrawn once something changed.
					if (current) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.releaseCurrentTrack();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					}
					else  if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			processed = true;
		}
		else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The control bar is inflated into the stub; with setInflatedId(NO_ID) the inflated view
		// keeps its own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae) {
						// Keep the default text colour.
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

		// Set title in action bar.
		if (themeId == -1) {
			// The theme id is resolved only once, while it still holds its -1 default.
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo = false;

		// Restores the track info dialog fields and the refresh menu flags. restoringTrackInfo is
		// true if a lookup was in progress or the dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingInfoItem != null ? true : showingTrackInfo;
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshWhenReady = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsInitialLoad = false;
		// When the manager is not already loading, an expandable playlist is loaded from its saved
		// file; otherwise the list is built straight from resources. With track info on screen or
		// being restored, a max age of 0 is passed instead of one day.
		if (!Radio103613_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio103613_track_types,
					R.array.Radio103613_track_files);

			if (playlistExpandable) {
				refreshWhenReady = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_EXPANSION_THRESHOLD_TIME : 0L);
			}
			else {
				// Initialize the list of audio tracks using the resources in the module.
				playlist = new PlaylistBuilder(this)
					.setPath("Radio103613/radio_playlist_472732_260045_103613")
					.setTrackResources(
							this,
							R.array.Radio103613_track_files,
							R.array.Radio103613_track_titles,
							R.array.Radio103613_track_descriptions,
							R.array.Radio103613_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(getClass().getName())
					.build();
				refreshList(lv);
			}
		}
		else {
			// While the manager is busy, only a fresh start recomputes expandability, because a
			// recreated activity keeps its restored flags. The spinner is shown if an expansion is
			// running.
			if (savedInstanceState == null) {
				refreshWhenReady = playlistExpandable = Playlist.isExpandable(this, R.array.Radio103613_track_types,
						R.array.Radio103613_track_files);
			}
			if (Radio103613_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);

		// Remember the current screen rotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// screenRotation keeps its -1 default when no display is returned.
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			screenRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Items use the row position, not the playlist index, as their id; onContextItemSelected
		// adds playlistOffset back. No items are added for an invalid index, and track info needs
		// a non-null item. Ringtone also needs telephony, and the other entries follow their
		// flags.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;

		super.onCreateContextMenu(menu, v, menuInfo);
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
						CONTEXT_GROUP_TRACK_INFO,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhone()) {
				menu.add(CONTEXT_GROUP_RINGTONE,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(CONTEXT_GROUP_NOTIFICATION,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(
						CONTEXT_GROUP_ALARM,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(
						CONTEXT_GROUP_SHARE,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds title (album, artist, year) from only the non-empty parts, adds the URI when the item
	 * asks for it, and wraps the result in the listening_to string. For example, title A, artist
	 * B, no album and year C give A (B, C). An item without a title uses just its URI, or an empty
	 * label, and a null item is wrapped as empty.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";

		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				boolean hasAlbum = false,
						hasArtist = false,
						hasYear = false;
				//
				String album = item.getAlbum(),
						artist = item.getArtist(),
						year = item.getYear();
				if (album != null &&
						album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null &&
						artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null &&
						year.length() > 0) {
					hasYear = true;
				}
				if (hasAlbum || hasArtist || hasYear) {
					label += " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label += ", " + artist;
						}
						if (hasYear) {
							label += ", " + year;
						}
					}
					else if (hasArtist) {
						label += artist;
						if (hasYear) {
							label += ", " + year;
						}
					}
					else if (hasYear) {
						label += year;
					}
					label += ")";
				}
				if (item.shouldShowUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
			else {
				String uri = item.getUri();

				if (uri == null || uri.length() == 0) {
					label = "";
				}
				else {
					label = item.getUri();
				}
			}
		}
		label = getString(R.string.listening_to, label);
		return label;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The framework creates each id's dialog once. The track info dialog keeps trackInfoView
		// so onPrepareDialog can fill it each time it is shown, and the progress dialog's cancel
		// listener gets the activity.
		switch (id) {
		case DIALOG_DATA_USAGE_CONFIRM:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_ACTIVITY:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
				.setOnCancelListener(new DialogCancelListener2(this))
				.create();
			break;
		case PROGRESS_DIALOG:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new CancelTaskDialogListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item stays only when shareProviderEnabled is set and the refresh item only
		// when refreshWhenReady is set.
		if (shareProviderEnabled) {
			MenuItem mi = menu.findItem(R.id.share);

			if (mi != null) {
				ShareActionProvider provider = (ShareActionProvider) mi.getActionProvider();

				if (provider != null) {
					// Set history filename for ShareActionProvider to use.
					provider.setShareHistoryFileName("share_history.xml");
					// Set default share intent.
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshWhenReady) {
			// Captured so showRefreshProgress can put the spinner on it; a spinner asked for
			// before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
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

		AudioService svc = audioService;
		// Cancels any track info lookup still running and drops the service and album art
		// references.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + playlistOffset;
		// Negative indexes are ignored; playTrack uses the same index for both the playlist and
		// the adapter.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		// The shuffle items are not marked processed, so after the mode change they still go on to
		// ActionBarHelper and the superclass. The repeat items count as processed only when a
		// playlist exists.
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			processed = true;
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
				processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		case R.id.refresh:
			// Saves the scroll position before the expansion replaces the list, so refreshList can
			// restore it afterwards.
			savePlayerState();
			expandPlaylist();
			processed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			processed = true;
			break;
		}

		if (processed) {
			processed = true;
		}
		else {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				processed = true;
			}
			else {
				processed = super.onOptionsItemSelected(item);
			}
		}
		return processed;
	}

	/**
	 * Prefers the service's now-playing text plus the item URI, then the label of the playlist's
	 * current item, and falls back to the app title when these give no text.
	 */
	private Intent createShareIntent() {
		String text = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text += getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();

			text = buildTrackLabel(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Scroll and player state are saved on every pause; retainingConfig is cleared here after
		// onRetainNonConfigurationInstance set it.
		savePlayerState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_ACTIVITY) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					// An empty title shows the no-title string instead of hiding the field.
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					}
					else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist, album, year, stream and description each have a heading, a rule line and
				// a text view; all three are hidden when the value is null or empty.
				View head = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView body = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (head != null)  {
						head.setVisibility(View.VISIBLE);
					}
					if (line != null)  {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoArtist);
						body.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (head != null) {
						head.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				head = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				body = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (head != null)  {
						head.setVisibility(View.VISIBLE);
					}
					if (line != null)  {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoAlbum);
						body.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (head != null) {
						head.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				head = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				body = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (head != null)  {
						head.setVisibility(View.VISIBLE);
					}
					if (line != null)  {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoYear);
						body.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (head != null) {
						head.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				head = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				body = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (head != null)  {
						head.setVisibility(View.VISIBLE);
					}
					if (line != null)  {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoShoutcast);
						body.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (head != null) {
						head.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				head = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				body = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (head != null)  {
						head.setVisibility(View.VISIBLE);
					}
					if (line != null)  {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoDescription);
						body.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// Posted so the scroll happens after the dialog has laid out its text.
							scroll.post(new ScrollToLimitRunnable(this, scroll));
						}
					}
				}
				else {
					if (head != null) {
						head.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == PROGRESS_DIALOG) {
			// A lookup starts each time the progress dialog is prepared. Asset tracks are read
			// from a file descriptor, other files through FileInfoTask, and live streams
			// through StreamMetadataTask.
			AudioItem item = pendingInfoItem;

			if (item != null) {
				if (!item.getTrackType().isLiveStream()) {
					pendingInfoItem = item;
					Radio103613TrackInfoHandler trackInfoHandler = new Radio103613TrackInfoHandler(this, item);

					if (item.isAsset()) {
						MetadataLoader loader = new MetadataLoader(trackInfoHandler);
						trackInfoTask = loader;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getAssetFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Asset tracks are opened relative to the playlist's asset folder;
								// for example folder audio and uri a.mp3 open audio/a.mp3.
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor [] params = new AssetFileDescriptor [] {
								getAssets().openFd(uri)
							};
							loader.execute(params);
						}
						catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new Radio103613ResetDisplayTask(this, item));
							}
						}
					}
					else {
						FileInfoTask loader = new FileInfoTask(trackInfoHandler);
						trackInfoTask = loader;
						String [] params = new String [] {
							item.getUri()
						};
						loader.execute(params);
					}
				}
				else {
					pendingInfoItem = item;
					Radio103613StreamInfoHandler streamInfoHandler = new Radio103613StreamInfoHandler(this, item);
					StreamMetadataTask loader = new StreamMetadataTask(streamInfoHandler);

					trackInfoTask = loader;
					String [] params = new String [] {
						item.getUri()
					};
					loader.execute(params);
				}
			}
			else {
				// Without a pending item the error runnable is posted instead of starting a
				// lookup.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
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
		// Only expandable playlists are refreshed. An EXPANDED status runs the expansion again, a
		// SAVED status reloads the file with the one-day age limit, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();

			PlaylistStatus status = Radio103613_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_EXPANSION_THRESHOLD_TIME);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, which runs after this method.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restored once and then cleared, so later resumes keep the user's scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; the next onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state goes both into the bundle and into savedListState. The track info fields
		// and refresh flags written below are what onCreate reads back.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing; otherwise the last
		// stored value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshWhenReady);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The play mode preference is re-read on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service if not already bound or binding.
		if (!serviceBound && !serviceBinding) {
			// Skipped while a bind is pending or done; onStop resets both flags after unbinding.
			serviceBinding = true;
			Intent pi = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
			pi.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(pi, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unbind that onStop always makes.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Register receiver if not done already.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103613$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		// Register receiver if not done already.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio103613$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// Register receiver if not done already.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103613$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes the clock, title and buttons from the service, if it is already bound and
		// holds this playlist.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving.
		if (playlistExpandable && !Radio103613_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (playlistSaveTask != null) {
			playlistSaveTask.cancel(true);
			playlistSaveTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		unbindService(cacheServiceConnection);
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
		// Nulling these views makes the next updates look them up again.
		trackTitleView = null;
		seekBar = null;
		// Removes the spinner and forgets any pending spinner request.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Moves the list's cursor, hands the playlist to the service and asks it to play position. The
	 * item is read from the adapter, so position must be a valid adapter index. Nothing is sent
	 * while audioService is null. If the service is not bound yet, the play intent itself is used
	 * for the bind.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);

				Intent pi = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				pi.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
				startService(pi);
				// Forces updateNowPlaying to read the title from the service again.
				trackTitleView = null;
	
				if (serviceBound) {
					updateNowPlaying();
				}
				else {
					serviceBinding = true;
					bindService(pi, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	// Helpers for the receivers and callbacks that work on this activity.

	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	static void showList(Radio103613 activity, ListView lv) {
		activity.refreshList(lv);
	}

	// Feature switches fixed for this build.
	static boolean usesSimulcast() {
		return false;
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static boolean isCached(Radio103613 activity, String uri) {
		// True only when the cache service is bound and a file exists at the path it gives for the
		// URI; null or empty URIs give false.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	// Hands the list to the service, carrying over the service's current track and state
	// unless the service already holds the activity's own playlist.
	static void syncPlaylist(Radio103613 activity, Playlist list) {
		if (activity.audioService != null && list != null) {
			Playlist svcList = activity.audioService.getPlaylist();
			if (svcList != null) {
				// When the service already holds the activity's own list object, the index is left
				// alone and only the player state is copied.
				if (!svcList.isSameInstance(activity.playlist)) {
					if (!svcList.isSamePlaylist(list)) {
						// A service playing an unrelated playlist is left with its own list.
						return;
					}
					int index = svcList.getCurrentIndex();

					// The service list's index is used only when it points at the service's
					// current item. Otherwise that item is looked up in the new list, first as an
					// item and then by URI. For example, an item at index 4 of the service's list
					// that sits at 2 in the new list gives index 2.
					if (index == -1 || !AudioItem.isSameItem(svcList.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem serviceItem = activity.audioService.getCurrentItem();
						if (serviceItem != null) {
							index = list.indexOfItem(serviceItem);
							if (index == -1) {
								index = list.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's current index
					// unchanged.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				list.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service had no playlist, so in that case the new list is
			// handed over directly.
			activity.audioService.setPlaylist(list);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	static void showPlayingButtons(Radio103613 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	static AudioItem clearPendingInfoItem(Radio103613 activity) {
		activity.pendingInfoItem = null;
		return null;
	}

	static int resetTrackInfoScroll(Radio103613 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio103613 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	static void showTrackTitle(Radio103613 activity, String title) {
		activity.setTrackTitle(title);
	}

	static void showCurrentTime(Radio103613 activity, String time) {
		activity.setCurrentTime(time);
	}

	/**
	 * The blink is stopped only when the time view exists, and that view is made visible.
	 */
	static void stopTimeBlink(Radio103613 activity) {
		if (activity.progressHandler != null && activity.currentTimeView != null) {
			activity.progressHandler.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Radio103613 activity) {
		// Looks the seek bar up again if onStop cleared it, then zeroes both bar and clock.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startTimeBlink(Radio103613 activity) {
		if (activity.progressHandler != null) {
			// Unlike stopTimeBlink, it does not touch the time view's visibility and does not need
			// the view to exist.
			activity.progressHandler.startBlinking();
		}
	}

	static void playFirstTrack(Radio103613 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsInitialLoad(Radio103613 activity) {
		activity.needsInitialLoad = false;
		return false;
	}

	static PlaylistLoadTask clearPlaylistLoadTask(Radio103613 activity) {
		activity.playlistLoadTask = null;
		return null;
	}
}
