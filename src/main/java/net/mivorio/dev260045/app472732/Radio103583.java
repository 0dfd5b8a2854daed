/*
 * Runs one radio playlist screen. onCreate builds the controls and gets the playlist, either built
 * from resource arrays or, for an expandable list, from PlaylistManager, whose answers reach the
 * playlist receiver. onStart binds AudioService and AudioCacheService and registers three
 * receivers, and onStop saves, cancels the cache pass, unbinds and unregisters. Clicks and menu
 * items become start intents to AudioService, while broadcasts and the connections update the
 * views. Track info goes through progress dialog 3, a lookup task and info dialog 2, and its texts
 * are kept in fields that survive recreation through the saved state.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

import java.io.File;
import java.io.IOException;

/**
 * List activity for one radio playlist with play, pause and stop controls. Playback runs in
 * AudioService, which this activity binds to. Playlist loading and saving go to PlaylistManager as
 * started intents, and results come back as broadcasts. The receivers are registered in onStart
 * and unregistered in onStop, so updates only arrive while the activity is visible.
 */
public class Radio103583 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Stays -1 until onCreate reads the theme from ActionBarHelper, and onStart applies it again
	 * on each start.
	 */
	int themeId = -1;
	/**
	 * Refreshed from the settings on every onStart and returned by getPlaybackMode.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	/**
	 * Read by playTrack, onStart and onStop to decide whether to bind and unbind, and reset to
	 * false after unbinding.
	 */
	boolean serviceConnected = false;
	/**
	 * True from the bind request until onStop, so onStart does not bind a second time.
	 */
	private boolean bindingRequested = false;
	/**
	 * Replaced as a whole when PlaylistManager reports a loaded or expanded list, and null until
	 * then for an expandable playlist.
	 */
	Playlist playlist;
	boolean timeHidden = false;
	private final Handler mainHandler = new Handler();
	private static HomeAsUpPolicy actionBarStyler = new HomeAsUpPolicy();
	private ServiceConnection serviceConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
	/**
	 * Posted on currentTimeView one second ahead while the service plays.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);
	TextView currentTimeView;
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable4(this));
	SeekBar seekBar;
	/**
	 * Texts for dialog 2, filled by the lookup callbacks and saved in the instance state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackDescription;
	/**
	 * The row whose info dialog 3 is fetching. It is set before showDialog(3) and saved across
	 * recreation.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceBound;
	private TextView trackTitleView;
	String statusText;
	boolean showingTrackInfo;
	private View trackInfoView;
	private ImageButton playButton, pauseButton;
	private CacheSyncTask2 cacheSyncTask;
	/**
	 * True when the playlist comes from PlaylistManager instead of being built in onCreate. It
	 * decides saving on stop and reloading on restart.
	 */
	private boolean playlistExpandable;
	/**
	 * A spinner request recorded before the refresh menu item existed, or one saved across
	 * recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Set from playlistExpandable, and decides whether the refresh menu item is kept.
	 */
	private boolean needRefreshAction;
	boolean pendingSync;
	private MenuItem refreshMenuItem;
	private Radio103583$AudioServiceReceiver audioServiceReceiver;
	private Radio103583$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio103583$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Builds "title (album, artist, year)", leaving out empty parts, then appends the URL of a stream
	 * after a space. With no title it falls back to the URL, else "". The result is always wrapped
	 * in the listening_to format.
	 */
	private String describeTrack(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				result = title;
				String details = "";
				// Example: an empty album, artist "A" and year "1999" give details "A, 1999" and
				// the result "Title (A, 1999)".
				for (String part : new String[] {item.getAlbum(), item.getArtist(), item.getYear()}) {
					if (part != null && part.length() > 0) details += (details.length() > 0 ? ", " : "") + part;
				}
				if (details.length() > 0) result += " (" + details + ")";
				if (item.shouldShowUri()) result += " " + item.getUri();
			} else if (item.getUri() != null) {
				result = item.getUri();
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Asks PlaylistManager to read the saved JSON playlist if it is no older than ageLimitMillis.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long ageLimitMillis) {
		Intent loadIntent = new Intent("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.action.LOAD", null,
				this, Radio103583_PlaylistManager.class);
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103583_playlist.json");
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimitMillis);
		// The request is started, not bound, so its answer is handled only while the playlist
		// receiver is registered, between onStart and onStop.
		startService(loadIntent);
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist. Scroll position comes back
	 * from the values written by savePlaybackPosition. pendingSync is one-shot: an idle service, or
	 * one busy on another playlist, starts track 0 of this list.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// The row layout is fixed here, and later calls keep the same adapter so its views
				// are reused.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103583));
			} else {
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// When nothing was saved, the defaults of 0 and 0 put the first row at the top.
			listView.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
			if (pendingSync && playlist != null && audioService != null) {
				boolean inService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !inService) playTrack(0);
				// Cleared even when no track was started, so the request fires at most once.
				pendingSync = false;
			}
		}
	}

	/* One Toast is reused, so quick successive messages replace the shown text. */
	private void showToast(String text) {
		if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}

	/**
	 * The mode is set on both the activity's playlist and the service's playlist, which may be
	 * different objects, then stored under PLAYLIST_MODE. The options menu passes no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		if (audioService != null && audioService.getPlaylist() != null) audioService.getPlaylist().setPlaylistMode(mode);
		// commit writes synchronously, so getPlaylistMode reads the new value right after.
		getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).edit()
				.putString("PLAYLIST_MODE", mode.name()).commit();
		if (toast != null) showToast(toast);
	}

	/* Same pattern as setPlaylistMode: service, local playlist, then the stored REPEAT_MODE. */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).edit()
				.putString("REPEAT_MODE", mode.name()).commit();
		if (toast != null) showToast(toast);
	}

	/* Pause is shown only while playback runs on this activity's playlist; otherwise play. */
	void updatePlayButtons(boolean isPlaying) {
		// Example: isPlaying is true but the service is on another list, so playingHere is false,
		// play shows and pause hides.
		boolean playingHere = isPlaying && isPlayingThisPlaylist();
		// The buttons are looked up on first use and then kept.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setVisibility(playingHere ? View.GONE : View.VISIBLE);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setVisibility(playingHere ? View.VISIBLE : View.GONE);
	}

	/**
	 * index is both the playlist index and the adapter position. The service gets this playlist
	 * before the start intent, so TRACK_INDEX refers into it.
	 */
	void playTrack(int index) {
		if (playlist != null) playlist.setCurrentIndex(index);
		// The adapter is dereferenced without a check, so this must only run after refreshList has
		// set one.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updateNowPlaying set the title again.
			trackTitleView = null;
			if (!serviceConnected) {
				bindingRequested = true;
				// The start intent doubles as the bind intent, and bindingRequested stops onStart
				// from binding again.
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	void setTimeText(String time) {
		// onStop does not clear currentTimeView, so once found it stays cached across restarts.
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(time);
	}

	/* The time shows steadily again; the receivers call it for every state but Paused. */
	void stopBlinking() {
		// Without a cached time view nothing happens, and the timer is not stopped either.
		if (currentTimeView != null) {
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Transfers the service's playback state to playlist p and hands p to the service. If the
	 * service holds another playlist, nothing changes and the service keeps its own.
	 */
	void syncPlaylist(Playlist p) {
		if (audioService != null && p != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's own instance, the index search is
				// skipped and only the player state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(p)) return;
					// The service's index is trusted only if it still points at the item playing;
					// otherwise the item is searched in p by identity, then by URI.
					int index = servicePlaylist.getCurrentIndex();
					AudioItem item = audioService.getCurrentItem();
					// Example: the service index is 2, but the item at 2 is not the playing one.
					// The playing item is searched for in p, and if it is found at 5, then 5
					// becomes p's current index.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), item)) {
						index = (item == null) ? -1 : p.indexOfItem(item);
						if (index == -1 && item != null) index = p.indexOfUri(item.getUri());
					}
					// An index of -1 or one out of range leaves p's current index unchanged.
					if (p.isValidIndex(index)) p.setCurrentIndex(index);
				}
				p.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so p is handed over in that case too.
			audioService.setPlaylist(p);
			audioService.notifyPlaylistChanged();
		}
	}

	/* True only when the cache service is bound and a file exists at the URI's cache path. */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/* The play mode read from the settings in onStart, which the connections hand to the services. */
	PlaybackMode getPlaybackMode() {
		return playerType;
	}

	/* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
	void startCacheSync() {
		// Only one pass is tracked, so an earlier pass is cancelled before the new one starts.
		if (cacheSyncTask != null) cacheSyncTask.cancel(true);
		cacheSyncTask = new CacheSyncTask2();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	/* statusText is kept even when the view is missing, because it is saved with the instance state. */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	/**
	 * The builder gets no tracks here. The playlist is handed over through the static
	 * setCurrentPlaylist, and PlaylistManager fills it from the resource arrays and saves it to
	 * JSON. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio103583_PlaylistManager.class);
		// Built with the saved play mode and repeat off, the same settings the receiver applies
		// again when PLAYLIST_EXPANDED arrives.
		Radio103583_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(this)
				.setPath("Radio103583/radio_playlist_472732_260045_103583")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build());
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103583_track_files);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103583_track_titles);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103583_track_descriptions);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103583_track_types);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103583_playlist.json");
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshProgress();
	}

	/* The mode saved by setPlaylistMode; without one, sequential. */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws on a stored name that is not a PlaylistMode.
		return (savedMode != null) ? PlaylistMode.valueOf(savedMode) : PlaylistMode.SEQUENTIAL;
	}

	/* Saves the first visible row and its top offset, which refreshList restores. */
	private void savePlaybackPosition() {
		// getChildAt(0) is the first visible row, and an empty list stores a top of 0.
		View v = getListView().getChildAt(0);
		getPreferences(MODE_PRIVATE).edit().putInt("listIndex", getListView().getFirstVisiblePosition())
				.putInt("listTop", (v == null) ? 0 : v.getTop()).commit();
	}

	/* False while the service is unbound or no playlist is loaded. */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/* Before onCreateOptionsMenu has found the refresh item, only the flag is recorded. */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// The flag is cleared once the spinner really shows, so onCreateOptionsMenu does not
			// start it again.
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Removes the spinner and any pending request. It is called when an expansion ends or fails,
	 * and in onStop.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Does nothing unless the service is on this playlist. A position of -1 is shown as "0:00".
	 * While playing, positionUpdater is posted after 1000 ms to keep the elapsed time moving.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when no title view is cached, which playTrack and onStop
				// force by clearing that view.
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getCurrentPosition();
				setTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) currentTimeView.postDelayed(positionUpdater, 1000L);
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/* The playlist travels through the static setCurrentPlaylist, set before the service handles SAVE. */
	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.action.SAVE", null,
				this, Radio103583_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103583_playlist.json");
		Radio103583_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Play, pause and stop need a bound service, and without one these clicks do nothing.
		if (audioService != null && (id == R.id.play || id == R.id.pause || id == R.id.stop)) {
			String action = (id == R.id.play) ? audioService.getPlayAction()
					: (id == R.id.pause) ? audioService.getPauseAction() : audioService.getStopAction();
			Intent intent = new Intent(action, null, this, audioService.getClass());
			if (id == R.id.play) {
				// Play restarts at the playlist's current index, or 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			}
			startService(intent);
		} else if (id == R.id.prev || id == R.id.next) {
			// They go through the service only when it is on this playlist; otherwise they move the
			// local cursor and redraw without starting playback.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(id == R.id.prev ? audioService.getRewindAction() : audioService.getSkipAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev) playlist.moveToPrevious(); else playlist.moveToNext(AdvanceMode.MANUAL);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// The toggle reads the stored mode, not the playlist, so it also works without a
			// playlist.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// The toggle steps on from the mode saved by setRepeatMode.
			String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
			// The modes cycle from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws
			// on a stored name that is not a RepeatMode.
			switch ((savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id is the list row position; the group id selects the action.
		AudioItem audioItem = (playlist != null) ? playlist.getItem(item.getItemId()) : null;
		// Group 4 is share and group 6 is track info, as added in onCreateContextMenu.
		if (item.getGroupId() == 4) {
			if (audioItem != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Sends the describeTrack text as plain text to an app that handles ACTION_SEND.
				intent.putExtra(Intent.EXTRA_TEXT, describeTrack(audioItem));
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else if (item.getGroupId() == 6) {
			// The item is stored first because onPrepareDialog(3) reads it to start the lookup.
			pendingTrackInfoItem = audioItem;
			// A null item still clears the pending item, but no dialog is shown.
			if (audioItem != null) showDialog(3);
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The stub is replaced by the radio controls before any of their buttons are looked up.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		controls.setLayoutResource(R.layout.radio_controls);
		controls.inflate();
		((TextView) findViewById(R.id.track_title)).setTextColor(ColorParser.parseColor("#bebebe"));
		for (int id : new int[] {R.id.play, R.id.pause, R.id.stop}) findViewById(id).setOnClickListener(this);
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
		ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		registerForContextMenu(getListView());
		// ARGB colour with alpha 0x7f, roughly half-transparent dark grey over the background.
		findViewById(R.id.background_frosting).setBackgroundColor(0x7f333333);
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			// A spinner that was pending or running is shown again once the menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		}
		// The playlist is loaded from the saved JSON if it is at most a day old (fresh while track
		// info is pending), else expanded; a job already running delivers it through the receiver.
		playlistExpandable = Playlist.isExpandable(this, R.array.Radio103583_track_types, R.array.Radio103583_track_files);
		needRefreshAction = playlistExpandable;
		if (Radio103583_PlaylistManager.isLoadingOrExpanding(this)) {
			if (Radio103583_PlaylistManager.isExpanding(this)) showRefreshProgress();
		} else if (playlistExpandable) {
			// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
			loadPlaylist(showingTrackInfo || pendingTrackInfoItem != null ? 0 : 24 * 60 * 60 * 1000);
		} else {
			// A non-expandable playlist is built directly from the resource arrays and shown at
			// once, without PlaylistManager.
			playlist = new PlaylistBuilder(this)
					.setPath("Radio103583/radio_playlist_472732_260045_103583")
					.setTrackResources(this, R.array.Radio103583_track_files, R.array.Radio103583_track_titles,
							R.array.Radio103583_track_descriptions, R.array.Radio103583_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(getClass().getName())
					.build();
			refreshList(getListView());
		}
		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids are row positions. Rows outside the playlist get no menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (playlist != null && playlist.isValidIndex(info.position)) {
			menu.setHeaderTitle(playlist.getItem(info.position).getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is About, 2 is the track info view, and 3 is the indeterminate progress
		// shown while info loads. The content of 2 and 3 is set in onPrepareDialog.
		switch (id) {
			case 0:
				return DialogFactory.createAboutDialog(this);
			case 2:
				// The inflated view is kept in trackInfoView, which onPrepareDialog and
				// onSaveInstanceState read.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						.setOnCancelListener(new DialogCancelListener(this))
						.create();
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a pending refresh recorded
		// before the menu existed is started here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		// The running info task is cancelled so it does not report to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		// The service reference is dropped here, and unbinding already happened in onStop.
		audioService = null;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position serves as both row and playlist index, as playTrack expects.
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items and repeat items without a playlist stay unhandled here, so
		// ActionBarHelper and super also see them.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;
			case R.id.refresh:
				savePlaybackPosition();
				expandPlaylist();
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
			case R.id.repeat_mode_single:
			case R.id.repeat_mode_all:
				handled = (playlist != null);
				if (handled) setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
						: item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
		}
		// ActionBarHelper is asked only when the switch did not handle the item, and super only
		// when neither did.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The list position is saved each time the activity leaves the foreground, so refreshList
		// can restore it.
		savePlaybackPosition();
	}

	/* Shows the field's heading, line and text when it has a value, and hides all three otherwise. */
	private TextView showTrackInfoField(int headingId, int lineId, int textId, String value) {
		// Example: null or "" hides the heading, line and text, while "1999" shows all three.
		int visibility = (value != null && value.length() > 0) ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView) trackInfoView.findViewById(textId);
		text.setText(value);
		text.setVisibility(visibility);
		return text;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs before every display, so the fields show the latest lookup each
		// time.
		if (id == 2 && showingTrackInfo && trackInfoView != null) {
			((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
					trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			if (showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text,
					trackDescription).getVisibility() == View.VISIBLE) {
				// The scroll is posted so it runs after the dialog has been laid out.
				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
			}
		} else if (id == 3) {
			// A live stream reads remote metadata from its URL, an asset reads metadata from its
			// file descriptor, and anything else goes to FileInfoTask.
			AudioItem t = pendingTrackInfoItem;
			if (t == null) {
				// With no pending item, no lookup is started and a runnable is posted to the main
				// handler instead, so it runs after this preparation returns.
				mainHandler.post(new TrackInfoErrorRunnable3(this));
			} else if (t.getTrackType().isLiveStream()) {
				StreamMetadataTask task = new StreamMetadataTask(new RadioMetadataListener2(this, t));
				// The task is stored before execute, so onDestroy can cancel it.
				trackInfoTask = task;
				task.execute(t.getUri());
			} else if (t.isAsset()) {
				MetadataLoader task = new MetadataLoader(new RadioResultListener(this, t));
				trackInfoTask = task;
				try {
					String folder = playlist != null ? playlist.getAssetFolder() : null;
					// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3", while a null or
					// empty folder opens the URI alone.
					AssetFileDescriptor fd = getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + t.getUri() : t.getUri());
					task.execute(fd);
				} catch (IOException e) {
					trackInfoTask = null;
					pendingTrackInfoItem = null;
					mainHandler.post(new ShowTrackInfoRunnable2(this, t));
				}
			} else {
				FileInfoTask task = new FileInfoTask(new RadioResultListener(this, t));
				trackInfoTask = task;
				task.execute(t.getUri());
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning to an expandable playlist, the stored status decides: EXPANDED re-expands
		// from resources, SAVED reloads the saved copy if it is at most a day old.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Radio103583_PlaylistManager.readStatus(this);
			// Any other stored status starts neither a load nor an expansion.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys here match those read in onCreate. The scroll offset is saved only while the track
		// info dialog is showing.
		super.onSaveInstanceState(outState);
		// The item is stored only when present, so onCreate otherwise reads null for it.
		if (pendingTrackInfoItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		// statusText is saved so onCreate can put the title back before the service reconnects.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// bindingRequested prevents a second bind while the first is still pending.
		if (!serviceConnected && !bindingRequested) {
			bindingRequested = true;
			Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start with no guard, and onStop always unbinds it.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered once here, and unregistered and nulled in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103583$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio103583$SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("net.mivorio.dev260045.app472732.Radio103583.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103583$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, intentFilter);
		}
		// Brings the controls up to date if the service is already connected.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless PlaylistManager is already saving or
		// expanding it.
		if (playlistExpandable && !Radio103583_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		// Cancelled and dropped so that startCacheSync begins afresh after the next start.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Resetting both flags lets the next onStart bind again.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindingRequested = false;
		}
		unbindService(cacheConnection);
		// These calls rely on onStart having registered every receiver, because unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
		unregisterReceiver(ringtoneReceiver);
		ringtoneReceiver = null;
		unregisterReceiver(playlistManagerReceiver);
		playlistManagerReceiver = null;
		// The cached views are cleared so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// hideRefreshProgress also clears refreshInProgress, so the spinner does not come back by
		// itself after a restart.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}
}
