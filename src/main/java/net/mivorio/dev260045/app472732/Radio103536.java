/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * a bound AudioService and AudioCacheService mostly through start-service intents. onCreate either
 * builds the playlist from resource arrays or asks the playlist manager service to load or expand
 * it. The three receivers registered in onStart then feed results and playback state back into the
 * shared fields playlist, audioService, statusText, seekBar and timeCurrent. Services are bound
 * and receivers registered in onStart and released in onStop, so service references are only live
 * between those calls. Shuffle and repeat choices persist in a private preferences file, and the
 * list's scroll position in the activity's own preferences.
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

/**
 * Handles its own play, pause and stop clicks through onClick, and takes list taps and context
 * menus from SherlockListActivity.
 */
public class Radio103536 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * -1 means not yet read; onCreate fills it from ActionBarHelper.getThemeId. It is passed back
	 * to ActionBarHelper for theming and for the share fallback title.
	 */
	int themeIndex = -1;
	/**
	 * Whether the playlist comes from the manager service rather than fixed resources. It decides
	 * loading in onCreate, reloading in onRestart and saving in onStop, and it survives rotation
	 * through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * The list currently shown; the playlist receiver replaces it after a load or expansion, and
	 * it is handed to the service when playing.
	 */
	Playlist playlist;
	private boolean retainingConfig;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, saved across rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
			trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before showDialog(3), saved across rotation,
	 * and cleared by resetTrackInfo or onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * The running cache sync task; startCacheSync cancels an earlier one before starting another,
	 * and onStop cancels it.
	 */
	RadioCacheSyncTaskAlt pendingTask;
	private PlaylistLoadTask pendingLoader;
	/**
	 * Replaced in onStart with the stored default play mode.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	SeekBar seekBar;
	private ImageView albumArt;
	TextView timeCurrent;
	boolean cacheEnabled;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Feature switches checked both when building the context menu and when handling its choices.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	private static HomeAsUpPolicy frostingHelper = new HomeAsUpPolicy();
	/**
	 * Added to a row index to get a playlist index, both when the context menu is built and when a
	 * row or menu item is chosen.
	 */
	private int listOffset;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * The refresh menu item; null until the options menu exists, or when refreshing is not
	 * offered.
	 */
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from the playlist's
	 * expandability.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when a spinner was requested before the refresh item existed; onCreateOptionsMenu shows
	 * the spinner once the item is created, which clears the flag.
	 */
	private boolean progressRunning;

	/**
	 * Service references filled by the connections while bound and checked for null before use.
	 */
	AudioCacheService cacheService;
	AudioService audioService;
	/**
	 * serviceBinding is set when a bind is requested, so onStart skips a second bind while one is
	 * in flight; onStop clears both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * updateList reads pendingSync to start track 0 once; showingTrackInfo marks the info dialog
	 * as open.
	 */
	boolean showingTrackInfo, pendingSync;
	boolean timeHidden = false;
	/**
	 * Main-thread handler used to post dialog dismissal and error toasts out of onPrepareDialog.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Rotation at creation time; -1 when no display was available.
	 */
	private int displayRotation = -1;
	
	private static boolean reuseTrackInfo = true;

	private TextView trackTitleView;	

	/**
	 * Last text given to setTrackTitle. It is saved across rotation and compared with the no-track
	 * string by the audio receiver.
	 */
	String statusText;
	private Radio103536$AudioServiceReceiver audioServiceReceiver;
	private Radio103536$SetRingtoneReceiver ringtoneSetReceiver;
	private Radio103536$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Connection callbacks live in separate classes that hold this activity.
	 */
	private ServiceConnection audioConnection = new RadioPlaybackConnection(this);
	private ServiceConnection cacheConnection = new RadioCacheConnection(this);

	/**
	 * The timer blinks the time view through RadioVisibilityBlinker; updateNowPlaying posts the
	 * runnable on the time view one second ahead.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new RadioVisibilityBlinker(this));
	Runnable runnable = new RadioProgressUpdater(this);

	/* package protected */
	final boolean isServiceOnPlaylist() {
		// True only when both sides exist and isSamePlaylist matches; the receivers use this to
		// ignore playback of other playlists.
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean hasTelephony() {
		// A missing telephony service counts as a phone, so only a device reporting
		// PHONE_TYPE_NONE is refused ringtones.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	boolean isCached(String url) {
		// Checks the file path the cache service gives for the URL; false when the cache is not
		// bound or the URL is null or empty.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getPath(url)).exists();
	}

	/* The play mode read from the settings in onStart, which the connections hand to the services. */
	PlaybackMode getPlaybackMode() {
		return playerType;
	}

	/* The track-info request is over (shown or cancelled): its item and loader are dropped. */
	static void resetTrackInfo(Radio103536 radio) {
		radio.pendingTrackInfoItem = null;
		radio.trackInfoLoader = null;
	}

	/* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
	void startCacheSync() {
		// Only one sync runs at a time; the previous one is cancelled with interruption allowed.
		if (pendingTask != null) pendingTask.cancel(true);
		pendingTask = new RadioCacheSyncTaskAlt();
		pendingTask.radio = this;
		pendingTask.execute();
	}

	private String buildNowPlayingText(AudioItem audioItem) {
        // Builds the title followed by a bracketed list of whichever of artist, album and year are
        // present, then the URI when the item asks for it; with no title, the URI alone. Example:
        // title Song, artist A and year 1999, no album, gives Song (A, 1999).
        String nowPlayingText = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
                nowPlayingText = title;
                String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
                    nowPlayingText += " (";
					if (haveArtist) {
                        nowPlayingText += artist;
						if (haveAlbum) nowPlayingText += ", " + album;
						if (haveYear) nowPlayingText += ", " + year;
					} else if (haveAlbum) {
                        nowPlayingText += album;
						if (haveYear) nowPlayingText += ", " + year;
					} else if (haveYear) {
                        nowPlayingText += year;
					}
                    nowPlayingText += ")";
				}
				if (audioItem.shouldShowUri()) {
					if (nowPlayingText.length() > 0) nowPlayingText += " ";
                    nowPlayingText += audioItem.getUri();
				}
			} else {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
                    nowPlayingText = audioItem.getUri();
				}
			}
		}
        // The text is wrapped in the listening_to string even when it is empty.
        return getString(R.string.listening_to, nowPlayingText);
	}

	private void setAsRingtone(int position, int ringtoneType) {
		// Checks run in order: storage mounted, a playlist, a valid item, not a live stream, and a
		// phone for the ringtone type. Each failure shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
								.show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// The service gets the item, the asset folder for bundled files and the
						// type; its outcome comes back as a broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch(view.getId()) {
				case R.id.indicator_shuffle_box:
					// Shuffle flips between the two modes and shows a toast naming the new state.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					// The toggle steps on from the mode saved by setRepeatMode.
					String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
					// valueOf throws if the stored name is not a RepeatMode constant.
					RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
					String repeatMessage = null;
					// Cycles off, one track, all tracks, then off again, with a toast for each
					// step.
					switch(mode) {
						case OFF: 
							mode = RepeatMode.ONE_TRACK;
							repeatMessage = getString(R.string.repeating_current_song);
							break;
						case ONE_TRACK: 
							mode = RepeatMode.ALL_TRACKS;
							repeatMessage = getString(R.string.repeating_all_songs);
							break;
						case ALL_TRACKS: 
							mode = RepeatMode.OFF;
							repeatMessage = getString(R.string.repeat_is_off);
							break;
						default: break;
					}
					setRepeatMode(mode, repeatMessage);
					break;
					
				case R.id.play:
					// Play first hands the activity's playlist to the service, so pressing play
					// switches the service to this list. It then starts at the playlist's current
					// index, or 0 without a playlist, with player type 3.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						int track = (playlist != null ? playlist.getCurrentIndex() : 0);
						Intent playIntent = new Intent(audioService.getPlayAction(), null,
								this, audioService.getClass());
						playIntent.putExtra(
								"net.mivorio.dev260045.app472732.extra.TRACK_INDEX",
								track);
						playIntent.putExtra(
								"net.mivorio.dev260045.app472732.extra.PLAYER_TYPE",
								3);
						startService(playIntent);
					}
					break;
				case R.id.pause:
					// Pause and stop go to the service whichever playlist it is on.
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
					break;
				case R.id.prev:
					// Previous and next go through the service only when it plays this list;
					// otherwise they just move the list's cursor and redraw the rows without
					// starting playback.
					if (isServiceOnPlaylist()) {
						Intent prevIntent = new Intent(audioService.getRewindAction(), null, this,
								audioService.getClass());
						startService(prevIntent);
					} else if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isServiceOnPlaylist()) {
						Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
						startService(nextIntent);
					} else if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
			}
		}
	}

	private void savePlaybackState() {
		// Records the first visible row and its pixel offset for updateList's setSelectionFromTop;
		// a list without children stores offset 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state and current index are stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Applies the mode to the service and the list, then persists it under REPEAT_MODE, which the
	 * repeat toggle in onClick reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Applies the mode to both the activity's list and whatever list the service holds, which may
	 * be another object, and persists it for getPlaylistMode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		Playlist audioPlaylist = null;
		if (audioService != null) audioPlaylist = audioService.getPlaylist();
		if (audioPlaylist != null) audioPlaylist.setPlaylistMode(mode);
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	final PlaylistMode getPlaylistMode() {
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws on a stored name that is not a PlaylistMode constant.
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
	
	void updatePlayButtons(boolean isPlaying) {
		// Pause shows only while this activity's playlist is playing; if another list plays, the
		// play button stays visible so a press switches lists.
		boolean isPlayingThisPlaylist = (isPlaying && isServiceOnPlaylist());
		// Views are looked up once and cached; a view missing from the layout is skipped.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void setCurrentTimeText(String text) {
		if (timeCurrent == null) timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) timeCurrent.setText(text);
	}

	void resetPosition() {
		// onStop clears seekBar, so it is looked up again here.
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Does nothing until timeCurrent has been looked up (setCurrentTimeText does that), so the
	 * blink never stops without a time view to show.
	 */
	void stopTimeBlink() {
		if (progressTimer != null && timeCurrent != null) {
			progressTimer.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		// The blink needs the timer only; stopTimeBlink also needs the time view.
		if (progressTimer != null) progressTimer.startBlinking();
	}

	/**
	 * Only the three RingtoneManager types are valid; any other throws.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	final void updateNowPlaying() {
		// Acts only when the service is on this playlist; otherwise the controls are left as they
		// are.
		if (audioService != null && isServiceOnPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the title view has not been looked up yet; playTrack
				// and onStop clear trackTitleView to force this.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getCurrentPosition();
				// -1 means no position is known, shown as 0:00.
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.formatTime(position));
				} else {
					setCurrentTimeText("0:00");
				}
				// Schedules the first progress tick a second later, only while playing and once
				// the time view exists.
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(runnable, 1000);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	void setTrackTitle(String text) {
		// statusText is stored even when no view is found, so it still reaches the saved state.
		statusText = text;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(text);
	}

	void updateList(ListView listView) {
		if (listView != null) {
			// Creates the adapter on first use and afterwards only swaps its playlist, keeping the
			// same adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio103536));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			// Restores the scroll spot stored by savePlaybackState; both values default to 0, the
			// top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// pendingSync starts track 0 once, if the service is preparing or is paused on a
			// different playlist, and is then cleared.
			if (pendingSync && playlist != null && audioService != null) {
				boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !matchesService))
					playTrack(0);
				pendingSync = false;
			}
		}
	}

	/* Hands the freshly loaded playlist to the service, keeping its current track and state. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds a different object for the same playlist, its current
				// track is carried over: the index is kept if it still points at the playing item,
				// otherwise the item is looked up in the new list by identity, then by URI.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A service on another playlist is left untouched.
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);
							// -1 from both searches, or no current item, leaves the new list's own
							// index in place, since isValidIndex rejects it.
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				// The service's state is copied even when the instance is the same.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service without a playlist simply adopts the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	final void expandPlaylist() {
		// Stores a freshly built playlist as the manager's current one, then asks the manager to
		// fill it from the track resource arrays and save it to the JSON file; the result comes
		// back as PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103536_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setPath("Radio103536/radio_playlist_472732_260045_103536")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Radio103536_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103536_track_files);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103536_track_titles);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103536_track_descriptions);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103536_track_types);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103536_playlist.json");
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner shows now or once the menu exists; the playlist receiver hides it.
			showRefreshProgress();
		} else {
			// If building fails, the existing playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	void playTrack(int index) {
		// The index is set first so the service receives the list already pointing at the track.
		if (playlist != null) playlist.setCurrentIndex(index);
		// Reads the item from the adapter, so an adapter must exist and the index must be valid
		// for it.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				// Auto resume is turned off before starting, and the play intent carries the
				// index.
				audioService.setAutoResume(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
				startService(startIntent);
				// Clearing trackTitleView makes updateNowPlaying set the title again.
				trackTitleView = null;
				if (!serviceBound) {
					// When not yet bound, binding with the same intent leaves the update to the
					// connection; otherwise the screen is refreshed now.
					serviceBinding = true;
					bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	private void loadPlaylist(long curie) {
		// Asks the manager to load the saved JSON playlist, with curie as the maximum age in
		// milliseconds. The answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which the receiver
		// turns into an expansion.
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.action.LOAD", null,
				this, Radio103536_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103536_playlist.json");
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", curie);
		startService(intent);
	}

	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.action.SAVE", null,
				this, Radio103536_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103536_playlist.json");
		// The intent carries only the filename; the playlist itself goes through the manager's
		// static current playlist.
		Radio103536_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One toast object is created and reused for every message.
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private Intent createShareIntent() {
		// Prefers the service's now-playing text plus the URI. Without a current service track it
		// falls back to the list's current item, and with no text at all to the app title.
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (message.length() > 0) message += " ";
				message += audioItem.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) message = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (message.length() == 0)
			message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	private void showRefreshProgress() {
		// With the refresh item present the spinner shows at once; otherwise progressRunning
		// defers it to onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		// Clearing progressRunning also drops a deferred spinner.
		progressRunning = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids carry the row position and group ids the action; an id of -1 goes straight to
		// the superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			// listOffset turns the row into a playlist index, as in onCreateContextMenu.
			int position = listOffset + itemId;
			AudioItem audioItem;
			switch (item.getGroupId()) {
				// Groups 1 to 3 recheck the feature switches that decided which items
				// onCreateContextMenu added.
				case 1:
					if (ringtoneEnabled) setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationSoundEnabled) setAsRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmSoundEnabled) setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							audioItem = playlist.getItem(position);
							if (audioItem != null) {
								// Shares the chosen row's text rather than what is playing.
								String message = buildNowPlayingText(audioItem);
								if (message.length() == 0)
									message = getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(this, themeIndex));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast
										.makeText(this, R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						if (intent != null) startActivity(intent);
					}
					break;
				// Group 6 remembers the item and opens dialog 3, whose onPrepareDialog starts the
				// info loader.
				case 6:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 download a cacheable item that is not a live stream. Without a
				// bound cache service the request goes as an intent to AudioCacheService, with
				// AUTOPLAY true for 11 and false for 12.
				case 11:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem
										.getUri());
								intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem2 = playlist.getItem(position);
						if (audioItem2 != null && audioItem2.isCacheable()
								&& !audioItem2.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem2.getUri(), false, false);
							} else {
								Intent intent2 = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent2.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem2
										.getUri());
								intent2.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
								startService(intent2);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; without one nothing happens.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem3 = playlist.getItem(position);
						if (audioItem3 != null) {
							cacheService.cancelDownload(audioItem3.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the row.
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Groups 16 and 17 pause or stop only when the row is the service's current track
				// on this playlist.
				case 16:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position));
						if (isCurrentTrack) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position));
						if (isCurrentTrack) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// Group 18 resets the cached progress to 0; for the current track it first
				// releases the service's track. Rows are redrawn only when something was reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position));
						boolean resetPlaylistDialog = false;
						if (!isCurrentTrack) {
							if(cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
								resetPlaylistDialog = true;
							}
						} else {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.releaseCurrentTrack();
							if(cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							resetPlaylistDialog = true;
						}
						if (resetPlaylistDialog) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				// Group 19 deletes the cached copy, by direct call or by intent, as with
				// downloads.
				case 19:
					if (playlist != null) {
						AudioItem audioItem4 = playlist.getItem(position);
						if (audioItem4 != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem4.getUri());
							} else {
								Intent intent3 = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent3.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem4
										.getUri());
								startService(intent3);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlViewStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlViewStub != null) {
			// The stub is filled with the radio controls; -1 is View.NO_ID, so the inflated root
			// keeps no id.
			controlViewStub.setLayoutResource(R.layout.radio_controls);
			controlViewStub.setInflatedId(-1);
			View inflated = controlViewStub.inflate();
			if (inflated != null) {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text colour.
					}
				}
			} else {
				controlViewStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		if (themeIndex == -1) themeIndex = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, frostingHelper.shouldUseHomeAsUp(this,"list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		// Restores the track-info, title, spinner and expandability state written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		// If the manager is already busy, no new load is started and the playlist receiver handles
		// its result. Expandability is recomputed only on a fresh start, since a restored state
		// already carries it.
		if (Radio103536_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio103536_track_types,
						R.array.Radio103536_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio103536_PlaylistManager.isExpanding(this)) {
				// Only an expansion in progress shows the spinner.
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103536_track_types,
					R.array.Radio103536_track_files);
			// Expandable playlists arrive from the manager later, so no adapter is set until the
			// playlist receiver calls updateList; fixed ones are built from the resource arrays
			// and shown at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Force a fresh load while track info is being shown, otherwise accept a day-old playlist.
				long curie = (showingTrackInfo || pendingTrackInfoItem != null) ? 0
						: 86400000L;
				loadPlaylist(curie);
			} else {
				playlist = new PlaylistBuilder(this)
				.setPath("Radio103536/radio_playlist_472732_260045_103536")
				.setTrackResources(this, R.array.Radio103536_track_files, R.array.Radio103536_track_titles,
						R.array.Radio103536_track_descriptions, R.array.Radio103536_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
				updateList(listView);
			}
		}
		// Volume keys control music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Menu item ids hold the row position, which onContextItemSelected turns back into a
		// playlist index with listOffset.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		// Without a playlist or a valid position the menu gets no items.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also requires telephony, unlike notification and alarm sounds.
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 0 is About, 2 the track-info view (kept in trackInfoView for onPrepareDialog),
		// and 3 an indeterminate progress dialog while the info loads.
		switch (id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioDialogClickListener(this))
					.setOnCancelListener(new RadioDialogCancelListener(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new RadioLoadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share provider, the share intent is fixed when the menu is built; otherwise the
		// share item is removed.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareAction = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareAction != null) {
					shareAction.setShareHistoryFileName("share_history.xml");
					shareAction.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed, and a spinner deferred by showRefreshProgress
		// starts here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressRunning) showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Cancels a running info loader, then releases the service reference and the album-art
		// drawables.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int pos, long id) {
		// A row tap plays the matching playlist index.
		int position = listOffset + pos;
		if (position >= 0) playTrack(position);
		super.onListItemClick(listView, view, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// consumed marks items handled here; other items go to ActionBarHelper, then to the
		// superclass.
		boolean handled = false;
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before the expansion rebuilds the list.
				savePlaybackState();
				expandPlaylist();
				consumed = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				consumed = true;
				break;
			// Shuffle items leave consumed unset, so they also pass to ActionBarHelper and
			// possibly to the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items do nothing without a playlist and then pass to the other handlers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService2 = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}
		if (consumed || ActionBarHelper.handleOptionsItem(this, item))
			handled = true;
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The scroll position is saved on every pause so a later updateList can restore it.
		savePlaybackState();
		// Reset here; onRetainNonConfigurationInstance sets it during a configuration change.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
				// Each section (artist, album, year, stream info, description) shows with its
				// heading and divider only when its text is non-empty; the title falls back to a
				// no-title string.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
					}
					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					View descLine = trackInfoView.findViewById(R.id.description_line);
					TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descHeading != null) descHeading.setVisibility(View.VISIBLE);
						if (descLine != null) descLine.setVisibility(View.VISIBLE);
						if (descText != null) {
							descText.setText(trackInfoDescription);
							descText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Posted so the scroll runs on a later pass of the main thread,
								// after the text has been set.
								scrollView.post(new RadioScrollToPosition(this, scrollView));
							}
						}
					}  else {
						if (descHeading != null) descHeading.setVisibility(View.GONE);
						if (descLine != null) descLine.setVisibility(View.GONE);
						if (descText != null) descText.setVisibility(View.GONE);
					}
				}
				break;
			case 3:
				// The loader depends on the source. Streams use StreamMetadataTask on the URL. Bundled
				// assets use MetadataLoader on an asset descriptor, with the playlist folder
				// prefixed when one is set. Everything else uses FileInfoTask. trackInfoLoader is
				// kept so onDestroy can cancel it.
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						pendingTrackInfoItem = audioItem;
						RadioMetadataListener listener = new RadioMetadataListener(this, audioItem);
						StreamMetadataTask task = new StreamMetadataTask(listener);
						trackInfoLoader = task;
						task.execute(audioItem.getUri());
					} else {
						pendingTrackInfoItem = audioItem;
						RadioInfoListener listener = new RadioInfoListener(this, audioItem);
						if (audioItem.isAsset()) {
							MetadataLoader task = new MetadataLoader(listener);
							trackInfoLoader = task;
							try {
								String url = audioItem.getUri();
								String folder = playlist != null ? playlist.getAssetFolder() : null;
								if (folder != null && !"".equals(folder))
									url = folder + "/" + url;
								AssetFileDescriptor fd = getAssets().openFd(url);
								task.execute(fd);
							} catch (IOException exception) {
								// A missing asset clears the pending request, and the dialog is
								// dismissed through a posted task rather than from inside
								// onPrepareDialog.
								exception.printStackTrace();
								trackInfoLoader = null;
								pendingTrackInfoItem = null;
								if (uiHandler != null)
									uiHandler.post(new RadioDialogDismissTask(this, audioItem));
							}
						} else {
							FileInfoTask task = new FileInfoTask(listener);
							trackInfoLoader = task;
							task.execute(audioItem.getUri());
						}
					}
				} else if (uiHandler != null) {
					// With no pending item, an error toast is posted instead.
					uiHandler.post(new RadioTrackInfoErrorToast(this));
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
		// Only expandable playlists reload: a saved one is loaded with a one-day age limit, an
		// expanded one is expanded again, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			switch (Radio103536_PlaylistManager.readStatus(this)) {
				case SAVED:
					loadPlaylist(86400000L);
					break;
				case EXPANDED:
					expandPlaylist();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState  = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once, then cleared.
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
		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// The pending info item is saved only when set; otherwise onCreate reads it back as null.
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is shown; otherwise nothing is
		// written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		// Saved so that a spinner requested before rotation reappears once the menu exists.
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// The play mode is read again on each start, so a changed setting applies.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only if neither bound nor binding; the intent carries player type 3, like the play
		// button.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Receivers are created and registered only while null; onStop unregisters and nulls them,
		// so each start registers one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103536$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneSetReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneSetReceiver = new Radio103536$SetRingtoneReceiver(this);
			if (ringtoneSetReceiver != null) registerReceiver(ringtoneSetReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103536.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103536$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}
		// Refreshes the controls from the service state if the service is already bound.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Radio103536_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Only a completed audio binding is unbound, and both flags are cleared.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		unbindService(cacheConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneSetReceiver != null) {
			unregisterReceiver(ringtoneSetReceiver);
			ringtoneSetReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so the next start looks up the title and seek bar views again, and
		// updateNowPlaying rewrites the title.
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner and drops any deferred one.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
