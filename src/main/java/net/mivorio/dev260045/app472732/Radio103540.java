/*
 * Runs a playlist screen that lists tracks and drives an AudioService and an AudioCacheService,
 * with per-row actions for track info, sharing, downloads and sound settings. onCreate builds the
 * controls and either builds the playlist from resource arrays or asks Radio103540_PlaylistManager
 * to load or expand a stored copy. The three receiver classes then apply the manager's and the
 * service's broadcasts back onto this object's package-visible fields. onStart binds both services
 * and registers the receivers, and onStop undoes each step, saves the playlist and drops cached
 * views, so bindings and receivers live only between those calls. Shuffle and repeat choices
 * persist in a shared preferences file.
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

public class Radio103540 extends SherlockListActivity implements View.OnClickListener {

	// Context menu groups
	private static final int CONTEXT_MENU_RINGTONE = 1;
	/**
	 * Each value is a menu group id: onContextItemSelected switches on the group to choose the
	 * action and reads the row position from the item id.
	 */
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_START_OVER = 18;
	private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;

	// Dialog ids
	private static final int DIALOG_LOADING_PLAYLIST = 0;
	/**
	 * Ids for showDialog: onCreateDialog builds each managed dialog once, and onPrepareDialog
	 * fills it again every time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean enabledFlag = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the Up affordance for
	 * the list screen.
	 */
	private static HomeAsUpPolicy themeManager = new HomeAsUpPolicy();

	/**
	 * -1 means no theme resolved yet; onCreate fills it once, and it is reused for the action bar
	 * theme and as the share text's fallback title.
	 */
	int themeId = -1;
	
	/**
	 * Feature switches for the context menu. A sound entry is offered and acted on only when its
	 * flag is true. With the values set here only sharing is on, and with shareProviderEnabled
	 * false the share action item is removed from the options menu.
	 */
	private boolean alarmSoundEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean ringtoneEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	/**
	 * Added to list positions to get playlist indexes; the click, context-menu creation and
	 * context-menu selection paths all add it. With 0, row 3 is playlist index 3.
	 */
	private int listOffset = 0;

    /**
     * Example: with PLAYLIST_MODE saved as SHUFFLE, the playlist's own SEQUENTIAL mode is ignored.
     * With nothing saved, a loaded playlist's mode decides, then the service's, then SEQUENTIAL. A
     * saved value that is not a PlaylistMode name makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
		// The mode saved by applyPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode pm = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		if (pm == null) {
			// Get it from playlist
			if (playlist != null) {
				pm = playlist.getPlaylistMode();
			} else if (audioService != null) {
				// No playlist. Get it from the service.
				pm = audioService.getPlaylistMode();
			} else {
				// No playlist and no service. Use the default.
				pm = PlaylistMode.SEQUENTIAL;
			}
		}
		return pm;
	}

	/**
	 * The refresh item of the inflated options menu; it is null before onCreateOptionsMenu runs or
	 * when refresh is not offered, which is why showRefreshProgress falls back to
	 * startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem = null;
	/**
	 * Set when progress was asked for before the menu existed; onCreateOptionsMenu then starts the
	 * spinner. It is saved and restored with the instance state.
	 */
	private boolean startProgressWhenReady = false;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
	 * can be expanded.
	 */
	private boolean needRefreshAction = false;

	boolean timeHidden = false;

	/**
	 * Play mode read from PodcastPreferences on every onStart and returned by getPlaybackMode; it
	 * is STREAM until the first onStart.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;

	/**
	 * The list this screen shows. The playlist receiver replaces it after a load or an expansion,
	 * and it is compared with the service's list to decide whether the controls describe this
	 * screen.
	 */
	Playlist playlist = null;
	PlaylistLoadTask pendingLoader;
	/**
	 * When null, the download and delete actions send intents to the cache service instead of
	 * calling it directly, and isCached reports false.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Set to null in onDestroy; each use here is guarded by a null check or follows
	 * isServicePlayingPlaylist, which includes that check.
	 */
	AudioService audioService;
	boolean serviceFlag;


	/**
	 * The content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills
	 * it, and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The item whose info is being fetched. It is saved as GettingTrackInfo, and a restored value
	 * makes onCreate reload the playlist with a maximum age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task; onDestroy cancels it, and resetTrackInfo drops it together with the
	 * item.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * The cache sync task; startCacheSync cancels any earlier one before starting a new one, and
	 * onStop cancels it and clears the field.
	 */
	private RadioCacheUpdateTask pendingJob;

	/**
	 * A single toast reused by showToast, so quick mode changes replace the message on screen
	 * instead of creating a new toast each time.
	 */
	private Toast toast = null;
    /**
     * Whether the resource arrays must be expanded by the playlist manager. It chooses between
     * going through the manager (load, save, restart refresh) and building the list directly, and
     * it is saved across recreation.
     */
    private boolean playlistExpandable;
	boolean showingTrackInfo = false;
	/**
	 * isBound is cleared in onStop after unbinding. isBinding marks a bind already issued, so
	 * onStart does not bind the audio service a second time.
	 */
	boolean isBound = false;
	private boolean isBinding = false;
	/**
	 * List state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private boolean retainingInstance;

    /**
     * Cached title view. playTrackAt and onStop set it to null, and updateNowPlaying treats null
     * as the signal to reload the title from the service.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;

    /**
     * The last title passed to setTrackTitle, kept even when no view exists. The receivers compare
     * it with the no_track string, and it is saved as StatusText.
     */
    String statusText;


	// Playback control widget handles
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView currentTimeView;

    private Radio103540$AudioServiceReceiver audioServiceReceiver;
    private Radio103540$SetRingtoneReceiver ringtoneReceiver;
    private Radio103540$PlaylistManagerReceiver playlistReceiver;
    /**
     * When set, refreshListView starts this list at track 0 if the service is stopped or paused on
     * another list, then clears the flag; onCreate starts it false.
     */
    boolean needsSync;
    
    // Track info dialog
    int trackInfoScrollY;
    /**
     * Texts shown by onPrepareDialog in the track-info dialog; they are saved and restored with
     * the instance state, together with the scroll offset.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

	// Display rotation
	private int lastRotation = -1;
	/**
	 * Created with the activity, so it posts to the main thread. onPrepareDialog uses it to report
	 * info failures after the dialog call has returned.
	 */
	private final Handler uiHandler = new Handler();

	/*
	 * Show either the play or the pause button
	 */
	void updatePlayPauseVisibility(boolean playing) {
		// Pause shows only when the caller says playing and the service is on this list. For
		// example, if the service is playing another list, this screen shows Play.
		boolean notPaused = playing && isServicePlayingPlaylist();

		// Each button is cached after its first lookup; a missing view leaves visibility
		// unchanged.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (notPaused) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (notPaused) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}	

	/*
	 * Refresh the list view if it's empty or out of date
	 */
	void refreshListView(ListView listView) {
		if (listView == null) {
			return;
		}
		// The first call creates the adapter over the current playlist with the radio row layout;
		// later calls swap the playlist into the same adapter.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103540));
		} else {
			// Refresh the entire list
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Restore selected item and scroll position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Restores what savePlaybackState stored: for example listIndex 5 and listTop -20 put row
		// 5 twenty pixels above the top edge. The position is applied to getListView, not to the
		// listView argument.
		if (prefs != null) {
			int selectedIndex = prefs.getInt("listIndex", 0);
			int scrollTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(selectedIndex, scrollTop);
		}
		// Sync the audio service to the list if requested
		if (needsSync && playlist != null && audioService != null) {
			// A stopped service, or one paused on a different list, starts this list from the top.
			// A service playing, or paused on, this same list is left alone.
			boolean servicePlayingPlaylist = playlist
					.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped()
					|| (audioService.isPaused() && !servicePlayingPlaylist)) {
				// Start playing this list from the top
				playTrackAt(0);
			}
			// The request is used up whether or not playback started, so a sync happens at most
			// once per request.
			needsSync = false;
		}
		return;
	}

	/*
	 * Set as ringtone
	 * 
	 * @param int position Position of the entry in the list
	 * 
	 * @param int ringtoneType RingtoneManager type
	 * 
	 * @throws IllegalArgumentException if ringtoneType is not supported
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// External storage must be mounted, or a toast names the sound type. ringtoneTypeLabel
		// throws for any other type, so only the three RingtoneManager types may be passed.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// It's okay to write
			if (playlist == null) {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				return;
			}
			AudioItem item = null;
			// An out-of-range position gives a null item and an error toast instead of an
			// exception.
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item == null) {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				return;
			}
			// Live streams cannot be set as sounds, and a ringtone also needs telephony;
			// notification and alarm sounds are allowed on devices without a phone.
			if (item.getTrackType().isLiveStream()) {
				// Item plays from the web, do not attempt to set as ringtone
				Toast
						.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
			} else if (!hasTelephony()
					&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				Toast
						.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
			} else {
				// Launch an intent to a background service
				Intent i = new Intent(this,
						SetRingtoneService.class);
				// The ringtone service gets the item, the playlist's asset folder and the type;
				// the ringtone receiver registered in onStart listens for its result actions.
				i.putExtra(
						"net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
				i.putExtra(
						"net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER",
						playlist.getAssetFolder());
				i.putExtra(
						"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE",
						ringtoneType);
				startService(i);
			}
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							ringtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Play the track at a given index in the list
	 */
	private void playTrackAt(int index) {
		// The list's current index is set before the service gets the list, so both agree on the
		// chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
        // The item is read through the list adapter, so this expects an adapter to be set; index
        // is a playlist index as callers pass it after adding listOffset.
        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// Update the service's playlist to the current one
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);
        
	        // Start the player
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, 
	        		audioService.getClass());
	        // The track index travels in the start intent, and the same intent is used to bind
	        // when no binding exists yet.
	        intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
	        startService(intent);
			// Clearing the cached title view makes the next updateNowPlaying load the title from
			// the service.
			trackTitleView = null;
	        // When unbound, it binds with the same intent and marks the bind as in progress. When
	        // bound, it refreshes the now-playing display at once.
	        if (!isBound) {        	
	        	isBinding = true;
	    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        } else {
	        	// Refresh any new UI shown to indicate that a new track is selected
	        	updateNowPlaying();
	        }
		}
	}
	
	/*
	 * Build the "Listening To" text for a specific item
	 */
	private String buildListeningText(AudioItem item) {
		// Example: title T with artist A and year Y but no album gives T (A, Y); T with only album
		// B gives T (B). A title-less item uses its URI, and a null item uses empty text. Either
		// way the text goes into the listening_to format.
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					// Append the details in parentheses
					String details = text + " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasAlbum) {
						details += album;
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasYear) {
						details += year;
					}
					text = details + ")";
				}
				// With the URI flag set, the URI is added after a space, for example T (A) then a
				// space and the URI.
				if (item.shouldShowUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/*
	 * Gets a human-readable label for a ringtone type
	 * @param ringtoneType RingtoneManager ringtone type
	 * @return String
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label;
		// Any type other than alarm, notification or ringtone throws IllegalArgumentException;
		// setAsRingtone, the only caller here, does not catch it.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
	
    void setTrackTitle(String trackTitle) {
        // statusText changes even when the view is missing, so the text still reaches
        // onSaveInstanceState and the receivers' checks.
        statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}	
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}		
    }
   
    void setTimeText(String time) {
    	// Only the view holds the time; nothing is stored, and a missing view makes this a no-op.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
    }

	/*
	 * Whether the cache service holds a downloaded file for the given URI
	 */
	boolean isCached(String uri) {
		// Returns false without a cache service or for a null or empty URI. Otherwise it asks the
		// service for the file path and checks whether that file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/* The play mode read from the settings in onStart, which the connections hand to the services. */
	PlaybackMode getPlaybackMode() {
		return sourceType;
	}

	/* The track-info request is over (shown or cancelled): its item and loader are dropped. */
	static void resetTrackInfo(Radio103540 radio) {
		radio.trackInfoItem = null;
		radio.trackInfoLoader = null;
	}

	/* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
	void startCacheSync() {
		// Any earlier task is cancelled before a new one starts, and the new task must get its
		// radio field before execute.
		if (pendingJob != null) pendingJob.cancel(true);
		pendingJob = new RadioCacheUpdateTask();
		pendingJob.radio = this;
		pendingJob.execute();
	}

	/*
	 * Hand a newly loaded playlist to the audio service, keeping the
	 * service's current track selected
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Keeps the service on its track across reloads. Either argument being null means nothing
		// is done.
		if (audioService == null || newPlaylist == null) {
			return;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			// The receivers set playlist to the new list before calling this, so this test matches
			// when the service already holds that same list object, and no index remapping is
			// needed.
			if (!servicePlaylist.isSameInstance(playlist)) {
				// A service list with different contents is left alone: the method returns without
				// handing over, unlike the no-list and same-object cases.
				if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
					return;
				}
				// The service's own index is kept while it still points at the service's current
				// item. Otherwise the current item is searched in the new list, first as an item
				// and then by URI. Example: index -1 with current item X found at position 6 sets
				// the new list to 6; no match leaves the new list's index unchanged.
				int index = servicePlaylist.getCurrentIndex();
				if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
						audioService.getCurrentItem())) {
					// Look up the service's current item in the new list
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
				if (newPlaylist.isValidIndex(index)) {
					newPlaylist.setCurrentIndex(index);
				}
			}
			// Whenever the service had a list, the new list takes over the service's player state
			// before the hand-over.
			newPlaylist.setPlayerState(audioService.getState());
		}
		audioService.setPlaylist(newPlaylist);
		audioService.notifyPlaylistChanged();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker hears of the back press before the default handling finishes the
		// activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
		return;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				// Play hands the current list to the service and starts it at the list's current
				// index, or at 0 with no list.
				if (audioService != null) {
					// Update the service's playlist to the current one
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					// Start the player
		        	Intent intent = new Intent(audioService.getPlayAction(), null, this, 
		        			audioService.getClass());
		        	intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX",
		        			(playlist != null ? playlist.getCurrentIndex() : 0));
		        	intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
		        	startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Pause and stop only send the service's own actions; the buttons change
					// later, when the service receiver handles the state broadcasts.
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
				// Prev and next go to the service only when it plays this list. Otherwise the
				// list's own current index moves and the rows are redrawn, without starting
				// playback.
				if (isServicePlayingPlaylist()) {
					// Start previous-track intent
					Intent intent = new Intent(audioService.getRewindAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Manually change the current track
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio103540.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isServicePlayingPlaylist()) {
					// Start next-track intent
					Intent intent = new Intent(audioService.getSkipAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Manually change the current track
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio103540.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggle shuffle mode
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycle through repeat modes, stepping on from the mode saved by applyRepeatMode
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
				// The cycle is OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with nothing saved the
				// first tap gives ONE_TRACK. It steps from the saved preference rather than the
				// playlist, so choices made in the options menu are followed too.
				RepeatMode rm = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
				switch (rm) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id holds the row position set in onCreateContextMenu, and listOffset turns
		// it into a playlist index. An id of -1 goes straight to the default handling.
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			AudioItem audioItem;
			switch (item.getGroupId()) {
			// Play and resume both start the row through playTrackAt.
			case CONTEXT_MENU_PLAY:
				playTrackAt(index);
				handled = true;
				break;
			case CONTEXT_MENU_RESUME:
				playTrackAt(index);
				handled = true;
				break;
			case CONTEXT_MENU_PAUSE:
				// Pause and stop act only when the service plays this list and the row is its
				// current track; other rows do nothing but still count as handled.
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(index)) {
						// This track is already playing
	        			audioService.notifyPlaylistChanged();
	        			audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				handled = true;
				break;
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(index)) {
						// This track is already playing
	        			audioService.notifyPlaylistChanged();
	        			audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				handled = true;
				break;
			// Start over on the playing track releases it and resets its cached progress to 0. On
			// any other row only the cached progress is reset, which needs the cache service. The
			// rows are redrawn only when something was reset.
			case CONTEXT_MENU_START_OVER: {
				if (audioService != null && playlist != null) {
					boolean needNotify = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(index)) {
						// This track is already playing
	        			audioService.notifyPlaylistChanged();
	        			audioService.setAutoResume(false);
	        			audioService.releaseCurrentTrack();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						needNotify = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						needNotify = true;
					}
					if (needNotify) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				} break;
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case CONTEXT_MENU_NOTIFICATION:
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case CONTEXT_MENU_ALARM:
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			// Live streams and items that cannot be cached are skipped. The direct call passes
			// true as its last argument where the intent sends AUTOPLAY true; download-only passes
			// false in both. Without a bound cache service the request goes as a DOWNLOAD intent.
			case CONTEXT_MENU_DOWNLOAD: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								// Start service for the download
				        		Intent i = new Intent(
				        		"net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
				                getApplicationContext(), AudioCacheService.class);
				                i.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
				                i.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
				                startService(i);
							}
						}
					}
				}
				handled = true;
				} break;
			case CONTEXT_MENU_DOWNLOAD_ONLY: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								// Start service for the download
				        		Intent i = new Intent(
				        		"net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
				                getApplicationContext(), AudioCacheService.class);
				                i.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
				                i.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
				                startService(i);
							}
						}
					}
				}
				handled = true;
				} break;
			// Cancelling needs the bound cache service; without one nothing is sent.
			case CONTEXT_MENU_CANCEL_DOWNLOAD: {
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				} break;
			// Without a bound cache service, deleting falls back to a DELETE intent carrying the
			// item's URI.
			case CONTEXT_MENU_DELETE_DOWNLOAD: {
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							// Start service to delete it.
			        		Intent i = new Intent(
			        		"net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
			                getApplicationContext(), AudioCacheService.class);
			                i.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
			                startService(i);
						}
					}
				}
				handled = true;
				} break;
			// Both branches only store the item. Showing the progress dialog leads to
			// onPrepareDialog, which chooses the loader by track type.
			case CONTEXT_MENU_TRACK_INFO: {
				// Display track info
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.getTrackType().isLiveStream()) {
							trackInfoItem = audioItem;
						} else {
							// Load track info asynchronously
							trackInfoItem = audioItem;
						}
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				} break;
			// Sharing builds a plain-text intent from buildListeningText. A missing list or item
			// shows a toast, and no activity is started.
			case CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Share the menu item
							String listeningText = buildListeningText(audioItem);
							if (listeningText.length() == 0) {
								// Use the stream or file name
								String label;
								label = ActionBarHelper.getAppTitle(this, themeId);
								listeningText = getString(R.string.listening_to, label);
							}
				            shareIntent = new Intent(Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			}
		}
		// Unknown groups and an id of -1 fall through to the default handling.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Replace playback controls stub with actual controls 
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The control bar comes from a stub replaced by the radio controls layout.
		// setInflatedId(-1) leaves the inflated view with its own id, so its buttons and texts
		// keep the ids used by the lookups here.
		if (stub != null) {
			int layout = R.layout.radio_controls;
			stub.setLayoutResource(layout);	
			stub.setInflatedId(-1);
			View v = stub.inflate();
			// A null inflate result hides the stub instead of leaving an empty area.
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Color the track title for the control bar
				TextView trackTitle = (TextView) v
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// parseColor may reject the string with IllegalArgumentException, in which
					// case the layout's own color stays.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException ex) {
						// Accept the default color
					}
				}
			}
		}
		// The buttons are wired to onClick here; updatePlayPauseVisibility reuses the same cached
		// references.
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
			stopButton = (ImageButton)
					findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The theme is resolved once; themeId stays -1 only until this runs.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Enable the Up button
			ActionBarHelper.setupActionBar(actionBar, false,
					themeManager.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);			
		}

		final ListView lv = getListView();
		// A long press on any row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}		
		boolean hasTrackInfo;
		// Restores the track-info state. A pending info request or an open info dialog counts as
		// track info and forces a load with a maximum age of 0 below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		hasTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");    		
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		// The restored status is shown right away so the title survives recreation.
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			hasTrackInfo = false;
		}
		needsSync = false;
		// With the manager idle, an expandable list is loaded through the manager from its saved
		// file, with a maximum age of one day by default. A fixed list is built straight from the
		// resource arrays and shown at once.
		if (!Radio103540_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager is idle -- make sure the playlist is loaded and/or expanded
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio103540_track_types,
					R.array.Radio103540_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the playlist from a file instead of expanding it every time
				long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || hasTrackInfo) {
					// Load the playlist again regardless of its age
					maxAgeMillis = 0L;
				}
				startPlaylistLoad(maxAgeMillis);
			} else {
				// Playlist isn't expandable -- just build it
				playlist = new PlaylistBuilder(this).setPath("Radio103540/radio_playlist_472732_260045_103540")
        		.setTrackResources(this, 
        			R.array.Radio103540_track_files,
        			R.array.Radio103540_track_titles,
        			R.array.Radio103540_track_descriptions,
        			R.array.Radio103540_track_types)
        		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
        		.setOwnerClassName(getClass().getName()).build();
				refreshListView(lv);
			}
		} else {
			// The playlist manager is busy; show progress while it is expanding
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio103540_track_types,
						R.array.Radio103540_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio103540_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);

		AudioServiceHelper.initialize(this);

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (d != null) {
			// The current display rotation is stored as lastRotation.
			lastRotation = d.getRotation();
		}
		return;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is a list row. listOffset is added here to index the playlist, but the
		// menu items keep the raw row as their id, and onContextItemSelected adds the offset
		// again.
		int index = info.position + listOffset;
		AudioItem audioItem;
		if (playlist != null && playlist.isValidIndex(index)) {
			audioItem = playlist.getItem(index);
			// An empty slot still gets a menu, with a generic title and no track-info entry.
			if (audioItem == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			} else {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
			}
			// The ringtone entry also needs telephony; the notification, alarm and share entries
			// depend only on their flags.
			if (ringtoneEnabled) {
				// Ringtones only make sense on a phone
				if (hasTelephony()) {
					menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
		return;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING_PLAYLIST:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		// The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it each time
		// it is shown.
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new RadioDismissListener(this))
					.setOnCancelListener(new RadioCancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// An indeterminate spinner; cancelling it goes to RadioCancelTaskListener, which is
			// given this activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioCancelTaskListener(this));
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
        // The share provider gets an intent built when the menu is created, so its text describes
        // the track playing at that moment.
        if (shareProviderEnabled) {
        	MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareProvider != null) {
                	shareProvider.setShareHistoryFileName("share_history.xml");
                	// Create a new share intent with the current text
                	shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a spinner asked for
		// before the menu existed starts now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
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
		AudioService svc = audioService;
		// Any running info task is cancelled and the service reference is dropped; unbinding
		// already happened in onStop.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;
		// The album art drawables are cleared and the view reference dropped, so the destroyed
		// activity holds no images.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
		return;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row position plus listOffset gives the playlist index; a negative result starts nothing.
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
		return;
	}

	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			consumed = true;			
			break;
		// Refresh saves the scroll position first, so refreshListView can return to it after the
		// manager's expansion.
		case R.id.refresh:
			// Manually refresh the list now
			// Save the currently selected item
			savePlaybackState();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			consumed = true;
			break;
		// The shuffle items report false, so ActionBarHelper and the superclass still get them
		// after the mode is applied.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat choices need a loaded list; without one they are left to the fallback
			// handlers.
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			// Notify the user that there's no current track
          	Toast.makeText(Radio103540.this, R.string.no_current_track, Toast.LENGTH_LONG).show();                    	
			consumed = true;
			break;
		default:
			consumed = false;
			break;
		}
		// Items not consumed go to ActionBarHelper, then to the default handling.
		return consumed || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}
	
	/**
	 * Repeat mode goes to the service, the list and the REPEAT_MODE preference that the repeat
	 * button cycles from. A null or empty message shows no toast.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Shows a toast message
	 * @param msg String
	 */
	void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// The toast is created once with empty text; later calls only change its text and show
			// it again.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
		return;
	}

	/**
	 * The mode goes to this screen's list, to whatever list the service holds, even one from
	 * another screen, and to the PLAYLIST_MODE preference that getPlaylistMode reads first.
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}		
		if (msg != null && msg.length() > 0) {
			showToast(msg);		
		}
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();

		// Scroll position and track state are saved on every pause, so refreshListView in a later
		// instance can restore the position.
		savePlaybackState();

		retainingInstance = false;
		return;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Artist, album, year, shoutcast and description each show their heading, divider and
			// text only when non-empty. The title always shows, with a placeholder when it is
			// empty.
			if (showingTrackInfo && trackInfoView != null) {
        		TextView trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (trackInfoTextView != null) {
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        				trackInfoTextView.setText(trackInfoTitle);
        			} else {
        				trackInfoTextView.setText(getString(R.string.track_has_no_title));
        			}
        		}
        		View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View trackInfoLine = trackInfoView.findViewById(R.id.artist_line);        		
        		trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setText(trackInfoArtist);
        				trackInfoTextView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.GONE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.GONE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setVisibility(View.GONE);
        			}
        		}
        		trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
        		trackInfoLine = trackInfoView.findViewById(R.id.album_line);
        		trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setText(trackInfoAlbum);
        				trackInfoTextView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.GONE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.GONE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setVisibility(View.GONE);
        			}
        		}
        		trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
        		trackInfoLine = trackInfoView.findViewById(R.id.year_line);        		
        		trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setText(trackInfoYear);
        				trackInfoTextView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.GONE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.GONE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setVisibility(View.GONE);
        			}
        		}
        		trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);        		
        		trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setText(trackInfoShoutcast);
        				trackInfoTextView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.GONE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.GONE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setVisibility(View.GONE);
        			}
        		}
        		trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
				trackInfoLine = trackInfoView.findViewById(R.id.description_line);        		
        		trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.VISIBLE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setText(trackInfoDescription);
        				trackInfoTextView.setVisibility(View.VISIBLE);

        				ScrollView scrollViewer = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        				if (scrollViewer != null) {
        					// The scroll is restored by a posted runnable that runs later on the
        					// UI thread, after this content has been set; RadioScrollRunnable gets
        					// the activity and the scroll view.
        					scrollViewer.post(new RadioScrollRunnable(this, scrollViewer));
        				}
        			}
        		} else {
        			if (trackInfoHeading != null) {
        				trackInfoHeading.setVisibility(View.GONE);
        			}
        			if (trackInfoLine != null) {
        				trackInfoLine.setVisibility(View.GONE);
        			}
        			if (trackInfoTextView != null) {
        				trackInfoTextView.setVisibility(View.GONE);
        			}
        		}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// A new task starts each time this dialog is prepared. Live streams use
			// StreamMetadataTask, assets use MetadataLoader and other files use FileInfoTask.
			AudioItem item = trackInfoItem;
	        if (item != null) {
		        if (item.getTrackType().isLiveStream()) {
		    		// Fetch the live stream's info
		    		RadioAltMetadataListener callback = new RadioAltMetadataListener(
		    				this, item);
		    		// Each loader is stored in trackInfoLoader so onDestroy can cancel it.
		    		StreamMetadataTask task =  new StreamMetadataTask(callback);
		    		trackInfoLoader = task;
		    		task.execute(item.getUri());
		        } else {
		        	// Run the task
		        	RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, item);
		        	if (item.isAsset()) {
		            	MetadataLoader task = new MetadataLoader(callback);
		        		trackInfoLoader = task;
		            	try {
		            		// Read the track from the assets
		            		String filePath = item.getUri();
		            		// A folder "radio" and URI "a.mp3" give "radio/a.mp3"; with no playlist
		            		// loaded yet, no folder is used.
		            		String folder = playlist != null ? playlist.getAssetFolder() : null;
		            		if (folder != null && !"".equals(folder)) {
		            			filePath = folder + "/" + filePath;
		            		}
							// openFd throws IOException when the asset cannot be opened. The catch
							// drops the request and posts RadioTrackInfoRunnable instead of
							// leaving the progress dialog waiting.
							task.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							// No assets
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new RadioTrackInfoRunnable(this, item));
							}
						}
		        	} else {
		        		FileInfoTask task = new FileInfoTask(callback);
		        		trackInfoLoader = task;
		        		task.execute(item.getUri());
		        	}
		        }
	        } else {
	        	// No item to get info for; report it on the UI thread
	        	if (uiHandler != null) {
	        		uiHandler.post(new RadioInfoErrorToast(this));
	        	}
	        }
			break;
		}
		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are refreshed here: an EXPANDED status triggers a new expansion, a
		// SAVED one a load with a one-day maximum age, and any other status leaves the list as it
		// is.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Radio103540_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
            	// Reload the saved playlist if it is older than a day
            	startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
		}
		return;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list state is kept here; onResume applies it once the list exists.
		listState = savedInstanceState
				.getParcelable("listState");
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
		return;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save the list view's current state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(
					"GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo",
				showingTrackInfo);
		// The scroll offset is written only while the info dialog is showing; otherwise the bundle
		// lacks it and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollViewer = trackInfoView.findViewById(R.id.scrollview);
			if (scrollViewer != null) {
				trackInfoScrollY = scrollViewer.getScrollY();
				savedInstanceState
						.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		savedInstanceState
				.putBoolean("PlaylistIsExpandable",
						playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);		
		return;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);		
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// The play mode is read again on every start, so a preference change applies on the next
		// visit.
		sourceType = PodcastPreferences
				.getDefaultPlayMode(this);

		// The audio service is bound with a START intent and a player type extra, unless a binding
		// exists or is pending. The cache service is bound on every start, to pair with the unbind
		// that onStop always makes.
		if (!isBound && !isBinding) {
			isBinding = true;
        	Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null,
        		this, AudioService.class);
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and clears the field, so each start registers each receiver once.
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter(
        			"net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
        	filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
        	filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
        	filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio103540$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter(
        			"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR"); 
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103540$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter(
        			"net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103540$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
		// The display is refreshed at once; while audioService is still null, updateNowPlaying
		// does nothing.
		updateNowPlaying();
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
            if (!Radio103540_PlaylistManager.isSavingOrExpanding(this)) {
            	savePlaylist();
            }
		}
		if (pendingJob != null) {
			pendingJob.cancel(true);
			pendingJob = null;
		}
		if (isBound) {
			unbindService(audioConnection);
			isBound = false;
			isBinding = false;
		}
		// The cache connection is always unbound, relying on the bind that onStart always makes.
		unbindService(cacheServiceConnection);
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
        // Cached views
		trackTitleView = null;

		// Controls widgets
		seekBar = null;
		
		// Refresh indicator
		hideRefreshProgress();
		
		// The cached title view and seek bar were dropped and the spinner hidden above; both views
		// are looked up again when next needed.
		ActivityTracker.onActivityStopped(this);		
		return;
	}	

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/*
	 * Show the swirling anticipator for manual refresh
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu isn't inflated yet; show progress once it is
			startProgressWhenReady = true;
		}
	}
	
	/*
	 * Hide the swirling anticipator
	 */
	final void hideRefreshProgress() {
		// Clearing startProgressWhenReady also cancels a spinner asked for before the menu
		// existed.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/*
	 * Have the playlist manager expand and save the playlist
	 */
	final void expandPlaylist() {
		// A new playlist with the screen's path and current mode, but no tracks set here, goes to
		// the manager through its static slot. The intent carries the resource arrays to expand
		// and asks for the result to be saved to the JSON file.
		Intent expandIntent = new Intent(
				"net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103540_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
        		.setPath("Radio103540/radio_playlist_472732_260045_103540")
        		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
        		.setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
        if (pl != null) {
        	// Hand the playlist to the playlist manager
        	Radio103540_PlaylistManager.setCurrentPlaylist(pl);
        	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103540_track_files);
        	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103540_track_titles);
        	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103540_track_descriptions);
        	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103540_track_types);
        	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103540_playlist.json");
        	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(expandIntent);
            // The spinner stays until the playlist receiver hides it on PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status, or onStop hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();                    	
            // Make the old list view current
			refreshListView(getListView());
        }
    }

    private void savePlaybackState() {
		// Save the selected item and scroll position so the next instance
		// can restore them
		ListView list = getListView();
		// The first visible row and its top offset are stored; for example row 12 scrolled 30
		// pixels up saves 12 and -30. The player state and current index are stored only when a
		// list exists.
		int selectedIndex = list.getFirstVisiblePosition();
		View view = list.getChildAt(0);
		int scrollTop = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", selectedIndex);
				editor.putInt("listTop", scrollTop);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
    }

	final void savePlaylist() {
		Intent saveIntent = new Intent("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.SAVE", null,
        this, Radio103540_PlaylistManager.class);
		saveIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103540_playlist.json");
		// The current list goes into the manager's static slot before the SAVE intent is sent, so
		// the manager receives this screen's list; a null playlist is passed on as is.
		Radio103540_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
		return;
	}

	/**
	 * The playlist receiver handles the outcome: PLAYLIST_LOADED installs the loaded list, and
	 * PLAYLIST_NOT_LOADED falls back to expandPlaylist.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
        // Launch the PlaylistManager service to load the playlist file
		Intent intent = new Intent(
				"net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.LOAD", null,
                this, Radio103540_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103540_playlist.json");
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
		return;
	}

    private Intent createShareIntent() {
        Intent shareIntent;
        String listeningText = "";
        AudioItem item = null;
		// The service's current track comes before the list's, and the no_track text counts as no
		// title. If nothing describes a track, the app title fills the listening_to text.
		if (audioService != null && audioService.hasCurrentTrack()) {
			// Describe the currently playing track
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle
							.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to,
						trackTitle);
			}
			item = audioService.getCurrentItem();	
			if (item != null && item.shouldShowUri()) {
				if (listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Describe the list's current track
			item = playlist.getCurrentItem();
			listeningText = buildListeningText(item);
		}
		if (listeningText.length() == 0) {
			// Use the stream or file name
			String label;
			label = ActionBarHelper.getAppTitle(this, themeId);
			listeningText = getString(R.string.listening_to, label);
		}
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
        return shareIntent;
    }

    final void updateNowPlaying() {
		// Acts only when the service plays this list. The title is reloaded only when the cached
		// view was cleared. A position of -1 shows 0:00. While playing, timeUpdater is posted on
		// the time view for one second later.
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getCurrentPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.formatTime(seekPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Check the seek position again in a second
					currentTimeView.postDelayed(timeUpdater, 1000L);
				}
			} else {
				// The player is stopped or unprepared
				setTimeText("0:00");
			}
			updatePlayPauseVisibility(audioService.isPlaying());
		}
    	return;    	
    }
	
	final boolean isServicePlayingPlaylist() {
		// The service is playing this playlist if they have the same contents
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService
						.getPlaylist());
	}

    /**
     * Created with the activity; the receivers start it when the player pauses and stop it on
     * other states.
     */
    ProgressTimer nowPlayingTimer = new ProgressTimer(new RadioAltVisibilityBlinker(this));

	private boolean hasTelephony() {
		// Run-time check for a phone-only feature: true unless the device has no phone radio
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A device without a TelephonyManager also counts as having telephony.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Posted by updateNowPlaying on the time view with a one-second delay while the service plays.
	 */
	Runnable timeUpdater = new RadioAltProgressUpdater(this);
 
    /**
     * Created with the activity and handed this instance; onStart binds with them and onStop
     * unbinds them.
     */
    private ServiceConnection audioConnection = new RadioAltPlaybackConnection(this);

	private ServiceConnection cacheServiceConnection = new RadioAltCacheConnection(this);

}
