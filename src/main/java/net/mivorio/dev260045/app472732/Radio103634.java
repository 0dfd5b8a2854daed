/*
 * Activity that lists a radio playlist, drives AudioService and AudioCacheService through binding
 * and start intents, and mirrors playback in its play/pause buttons, time text and track title. In
 * onCreate the playlist is either built at once from resource arrays or, when expandable,
 * requested from Radio103634_PlaylistManager, whose broadcasts reach
 * Radio103634$PlaylistManagerReceiver and install it. onStart binds both services and registers
 * three receivers; onStop unbinds and unregisters them and drops cached views, which are looked up
 * again lazily. Shuffle and repeat modes live in a shared preferences file that the toggles read
 * back, while list position and player state go to the activity's own preferences in onPause.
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

public class Radio103634 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; decides whether the action bar shows home-as-up for the list
	 * screen.
	 */
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();
	
	/**
	 * Posts track-info fallbacks and errors from onPrepareDialog so they run after the dialog is
	 * prepared.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask6 loadTask;

	/**
	 * True when the track resources need the playlist manager to expand them; it decides whether
	 * onStop saves and onRestart reloads, and survives recreation in the saved state.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When true, the next refreshList with a bound service starts track 0 if the service is
	 * stopped, or paused on another playlist, and then clears itself.
	 */
	boolean needsSync;

	/**
	 * Whether the options menu keeps its refresh item; saved across recreation.
	 */
	private boolean needRefreshAction;

	private MenuItem refreshMenuItem;
	
	/**
	 * Remembers a spinner request made before refreshMenuItem exists, so onCreateOptionsMenu can
	 * show it once the item is created.
	 */
	private boolean showRefreshProgress;
	
	private Radio103634$PlaylistManagerReceiver playlistReceiver;

	private View trackInfoView;

	/**
	 * showingTrackInfo marks the info dialog as open; trackInfoScrollY is the dialog's scroll
	 * offset, saved in onSaveInstanceState and restored in onCreate.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;

	/**
	 * pendingTrackItem is the item whose info is being read and is saved across recreation;
	 * infoTask is the running reader, cancelled in onDestroy.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask infoTask;
	
	private static boolean sFirstRun = true;
	
	// Information to be shown in the track info dialog.
	String trackInfoTitle;
	/**
	 * Filled by the info readers and shown by onPrepareDialog; empty or null values hide their
	 * section.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * -1 until onCreate asks ActionBarHelper for the theme id, so the lookup happens once per
	 * instance.
	 */
	int themeStyle = -1;
	
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	PlaybackMode sourceType = PlaybackMode.STREAM;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queuing a second toast.
	 */
	private Toast toast = null;
	
	/**
	 * listState is the list's saved scroll state, applied once in onResume; listOffset is added to
	 * every list position to get a playlist index.
	 */
	private Parcelable listState;
	private int listOffset;

	// The display rotation when the activity was created.
	private int rotation = -1;
	
	/**
	 * Checked together with serviceBinding so onStart and playTrack do not bind twice; onStop
	 * resets both.
	 */
	boolean serviceBound = false;

	// Flag for indicating that the audio service is being bound, but may not be there yet.
	private boolean serviceBinding = false;
	
	/**
	 * These flags gate the ringtone, notification and alarm context menu entries and their
	 * handlers.
	 */
	private boolean ringtoneEnabled = false;
	
	private boolean notificationEnabled = false;
	
	private boolean alarmEnabled = false;

	/**
	 * shareEnabled gates the share context menu entry; shareProviderEnabled chooses between the
	 * action-bar share provider and removing the share item.
	 */
	private boolean shareEnabled = true;

	private boolean shareProviderEnabled = false;
	
	boolean timeHidden = false;
	
	// The AudioCacheService object.
	AudioCacheService cacheService;
	
	// The AudioService object.
	AudioService audioService;
	
	boolean cacheBound;

	// Reference to playlist currently being played.
	Playlist playlist;
	
	PlaylistLoadTask pendingTask;

	/**
	 * Views looked up lazily and cached; trackTitleView is also cleared in onStop and playTrack so
	 * the next title write looks it up again.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// A SeekBar to display the playback position.
	SeekBar seekBar;
	
	// The text we have set the audio title text to.
	String statusText;
	
	// Custom receiver for messages from the audio service.
	private Radio103634$AudioServiceReceiver audioReceiver;

	// Custom receiver for ringtone service messages.
	private Radio103634$SetRingtoneReceiver ringtoneReceiver;
	
	// A flag set while the configuration is being retained across a recreation.
	private boolean retainingConfig;
	
	// A helper class to manage callbacks to and from the AudioService.
	private ServiceConnection audioConnection = new AltAudioServiceConnection(this);

	// A helper class to manage callbacks to and from the AudioCacheService.
	private ServiceConnection cacheConnection = new AltCacheServiceConnection2(this);

	// A refresher to update the progress of the current track.
	ProgressTimer progressTimer = new ProgressTimer(new AltBlinkRunnable2(this));

	// A runnable that updates the track position.
	Runnable positionUpdater = new AltProgressUpdateRunnable(this);

	/**
	 * Build a "now playing" string from an AudioItem. The item text is the
	 * title followed by any artist, album and year in brackets, plus the uri
	 * for named items, or else just the uri.
	 * 
	 * @param item
	 *   The AudioItem.
	 *   
	 * @return The formatted String.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
				// with only a year it gives "Song (1999)".
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlaying = title;
					String between = " (";
					if (hasArtist)
					{
						nowPlaying += between + artist;
						between = ", ";
						if (hasAlbum)
						{
							nowPlaying += between + album;
							between = ", ";
						}
						if (hasYear)
						{
							nowPlaying += between + year;
							between = ", ";
						}
					}
					else if (hasAlbum)
					{
						nowPlaying += between + album;
						between = ", ";
						if (hasYear)
						{
							nowPlaying += between + year;
							between = ", ";
						}
					}
					else
					{
						nowPlaying += between + year;
					}
					nowPlaying += ")";
				}
				else
				{
					nowPlaying = title;
				}
				
				// A uri flagged for display follows the text after a single space.
				if (item.shouldShowUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else
			{
				// With no title the uri alone is used; with neither, nowPlaying stays empty.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					nowPlaying = item.getUri();
				}
			}
		}
		// The text, even when empty, is always passed through the listening_to format string.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Determine which track in the playlist will be set as the ringtone, and
	 * send a message to a {@link SetRingtoneService} service to do the business.
	 * 
	 * @param position
	 *   The position in the playlist.
	 * @param type
	 *   The ringtone type.
	 */
	private void setAsRingtone(int position, int type)
	{
		// Setting a sound needs mounted external storage; otherwise a toast names the requested
		// type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (null != playlist)
			{
				AudioItem item = null;
				// An out-of-range position leaves item null, which ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (null != item)
				{
					if (item.getTrackType().isLiveStream())
					{
						// ringtoneTypeName throws for anything but the three RingtoneManager
						// types, so type must be one of them.
						String typeName = ringtoneTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else
					{
						// If the service won't work with the device, don't ask
						// it to do it!
						if (isWifiOnly() || (type != RingtoneManager.TYPE_RINGTONE))
						{
							// The item, the playlist's asset folder and the type travel as extras;
							// the receiver registered in onStart listens for the RINGTONE_SET and
							// ERROR actions.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
							intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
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
			String typeName = ringtoneTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist with maxAgeMillis as its
	 * age limit; the receiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED. Callers pass 0 or
	 * one day, 24*60*60*1000 = 86,400,000 ms.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.LOAD", null, this, Radio103634_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103634_playlist.json");
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter on the first call and otherwise points the existing one at the
	 * current playlist, then restores the scroll position that savePlayerState wrote; a null
	 * listView makes it do nothing.
	 */
	void refreshList(ListView listView)
	{
		final SharedPreferences prefs;
		PlaylistAdapter adapter;
		
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103634);
				setListAdapter(adapter);
			}
			else
			{
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				
				// Both keys default to 0, so with no saved state the list starts at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// needsSync is one-shot: it is cleared after this check even when no track starts.
			if (needsSync && playlist != null && audioService != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSamePlaylist(serviceList);
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				{
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Display the toast message. If the toast object is null this will create it.
	 * 
	 * @param message
	 *   The message displayed to the user.
	 */
	private void showToast(String message)
	{
		// A null or empty message shows nothing.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * The service's playlist is updated separately because it may be a different object from
	 * playlist; the stored name is what getPlaylistMode returns first afterwards.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage)
	{
		// Update the playlist mode of the playlist, the audio service, and
		// write the preference.
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the next getPlaylistMode already sees the new
				// mode.
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}
	
	/**
	 * REPEAT_MODE is the value the repeat toggle in onClick steps on from, so this write keeps the
	 * toggle in step with the service and playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		// Update the repeat mode of the audio service, the playlist, and write
		// the preference.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Update the indicators for the current player state. This method must be
	 * called from the UI thread.
	 * 
	 * @param playing
	 *   True if the player state is playing, false otherwise.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when playing is true and the service holds this activity's playlist;
		// playing another playlist still shows Play.
		boolean currentPlaylist = false;
		if (playing)
		{
			if (isPlayingPlaylist())
			{
				currentPlaylist = true;
			}
		}
		// Buttons are looked up when not yet cached.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (currentPlaylist)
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
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (currentPlaylist)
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
	 * Start playing the track at the selected index. The track index is added
	 * as an extra to the service. Once the service has started, the ListView is
	 * updated to show the current playing state.
	 * 
	 * @param trackIndex
	 *   The currently selected track index.
	 */
	void playTrack(int trackIndex)
	{
		// The index is set on the playlist before the same object is handed to the service.
		if (null != playlist)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		
		// Requires the adapter set by refreshList; trackIndex is used as an adapter position.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (null != item)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				
				// The track index rides on the play intent the service is started with.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// updatePlaybackUi writes the title only when this view is null, so clearing it
				// makes the new track's title from the service appear.
				trackTitleView = null;
				
				// Bind to the service.
				if (!serviceBound)
				{
					// serviceBinding stops onStart from starting a second bind while this one is
					// in progress.
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Set the text of the time view to the current time.
	 */
	void setTimeText(String timeText)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Hand the loaded playlist to the audio service, carrying over the current
	 * track and player state from the service's own playlist.
	 * 
	 * @param newPlaylist
	 *   The playlist that has just been loaded.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				// When the service already holds the activity's own playlist object, no index
				// carry-over is needed and only the player state is copied.
				if (!currentPlaylist.isSameInstance(playlist))
				{
					// A different playlist in the service is left alone; the method returns
					// without handing newPlaylist over.
					if (!currentPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// The old index is reused only while it still points at the service's current
					// item; otherwise the item is searched in newPlaylist by item and then by uri,
					// so a track that moved from index 2 to 4 is found at 4.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOfItem(item);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// A failed search gives -1, which leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Make sure the playlist is updated with the latest player state.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Check whether the cache service holds a file for the given uri.
	 */
	boolean isCachedFile(String uri)
	{
		// The short-circuit order means getPath is never called with a null or empty uri, or
		// without a bound cache service.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Get the name of a ringtone type.
	 * 
	 * @param type
	 *   The type.
	 *   
	 * @return The type name.
	 */
	private String ringtoneTypeName(int type)
	{
		String name;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
				
			// Any other type throws IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	void setTrackTitle(String text)
	{
		// statusText keeps the last title even when the view is missing; the receivers compare it
		// with the no_track placeholder.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist without track resources, publishes it as the manager's current playlist
	 * and starts the manager's EXPAND action with the track resource arrays, then shows the
	 * refresh spinner that the receiver hides on PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103634_PlaylistManager.class);
		
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder.setPath("Radio103634/radio_playlist_472732_260045_103634")
		                                     .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		                                     .setPlaylistMode(getPlaylistMode())
		                                     .setRepeatMode(RepeatMode.OFF)
		                                     .setOwnerClassName(getClass().getName())
		                                     .build();

		if (playlist != null)
		{
			Radio103634_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103634_track_files);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103634_track_titles);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103634_track_descriptions);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103634_track_types);
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103634_playlist.json");
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Without a built playlist the list is still refreshed with the activity's current
			// playlist.
			refreshList(getListView());
		}
	}

	/**
	 * Determine the playlist mode from several possible sources.
	 */
	final PlaylistMode getPlaylistMode()
	{
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws if the stored string is not a PlaylistMode name; setPlaylistMode stores
		// it with name().
		PlaylistMode playlistMode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		if (playlistMode == null)
		{
			// Fall back to several pieces of state we have available.
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void savePlayerState()
	{
		// Records the first visible row and its pixel offset for refreshList's
		// setSelectionFromTop; row 5 scrolled 12 px up is saved as 5 and -12.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// An empty list has no child and saves offset 0.
		int top = (topView == null) ? 0 : topView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor;
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
					// playerState and currentTrack are only written with a playlist; without one,
					// keys from an earlier save stay as they were.
					editor.putString("playerState", playlist.getPlayerState().name());
					
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * Work out whether the playlist shown by the activity is the same as the
	 * playlist that is currently held by the audio service.
	 * 
	 * @return true if the playing playlist is the same as the current playlist.
	 */
	final boolean isPlayingPlaylist()
	{
		// The short-circuit keeps isSamePlaylist from running while the service is unbound or no
		// playlist is set.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isWifiOnly()
	{
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Builds and returns a Share Intent.
	 */
	private Intent buildShareIntent()
	{
		// Prefers the service's now-playing text plus any shown uri while it has a track, else the
		// playlist's current item, and falls back to the app title when neither produced text.
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is left out of the share text.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		
		return intent;
	}
	
	/**
	 * Show the progress wheel on the menu item.
	 */
	private void showRefreshProgress()
	{
		// Before the options menu exists the request is only flagged; onCreateOptionsMenu calls
		// this again once refreshMenuItem is set.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else
		{
			showRefreshProgress = true;
		}
	}
	
	/**
	 * Hide the progress wheel.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also drops a request still waiting for the menu.
		showRefreshProgress = false;
	}

	/**
	 * Ask the playlist manager to save the playlist.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.SAVE", null, this, Radio103634_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103634_playlist.json");
		// The activity's playlist is published as the manager's current playlist before the SAVE
		// request is started.
		Radio103634_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Update the audio playing UI.
	 *
	 * Assumes the audio service is started with a current playlist.
	 */
	final void updatePlaybackUi()
	{
		// Does nothing unless the service holds this activity's playlist.
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is written only when the cached view is null, as it is after onStop
				// and playTrack.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				// A position of -1 shows 0:00; any other value is formatted by TimeFormatter.
				int duration = audioService.getCurrentPosition();
				if (duration != -1)
				{
					setTimeText(TimeFormatter.formatTime(duration));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null)
				{
					// positionUpdater runs one second later on the time view's handler, and only
					// while playing.
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (null != view)
		{
			switch (view.getId())
			{
				// Play hands the playlist to the service and starts its play action at the
				// playlist's current index, or 0 without a playlist.
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();

						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						int trackIndex = 0;
						if (playlist != null)
						{
							 trackIndex = playlist.getCurrentIndex();
						}
						intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;

				case R.id.pause:
					if (audioService != null)
					{
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.stop:
					if (audioService != null)
					{
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.prev:
					// When the service is on this playlist, prev and next go to it; otherwise only
					// the playlist's current index moves and the list redraws, without starting
					// playback.
					if (audioService != null && isPlayingPlaylist())
					{
						Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.moveToPrevious();

							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(Radio103634.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (audioService != null && isPlayingPlaylist())
					{
						Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.moveToNext(AdvanceMode.MANUAL);
							
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(Radio103634.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.indicator_shuffle_box:
					// getPlaylistMode prefers the saved preference, so the toggle flips from the
					// stored mode rather than the playlist's own.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					{
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;

				case R.id.indicator_repeat_box:
					// The toggle steps on from the mode saved by setRepeatMode.
					String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
					// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with nothing saved it
					// starts from OFF, so the first tap selects ONE_TRACK. valueOf throws on a
					// stored string that is not a RepeatMode name.
					switch ((savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF)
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		
		// Item ids are the list positions set in onCreateContextMenu, so listOffset is added to
		// get the playlist index; the group id picks the action.
		int index = item.getItemId();
		// An id of -1 goes straight to the superclass.
		if (index != -1)
		{
			index += listOffset;
			switch (item.getGroupId())
			{
				// Set as ringtone.
				case 1:
					// Known groups count as handled even when their feature flag is off.
					handled = true;
					if (ringtoneEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				// Set as notification sound.
				case 2:
					handled = true;
					if (notificationEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				// Set as alarm sound.
				case 3:
					handled = true;
					if (alarmEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				// Share.
				case 4:
					handled = true;
					if (shareEnabled)
					{
						String text;
						Intent intent = null;
						if (null != playlist)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (null != audioItem)
							{
								text = buildNowPlayingText(audioItem);
								// This branch runs only when the listening_to text comes out
								// empty, and then falls back to the app title.
								if (text.length() == 0)
								{
									text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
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
						if (null != intent)
						{
							startActivity(intent);
						}
					}
					break;
					
				// Track info.
				case 6:
					handled = true;
					if (null != playlist)
					{
						AudioItem item0 = playlist.getItem(index);
						if (item0 != null)
						{
							item0.getTrackType().isLiveStream();
							// The item is kept for onPrepareDialog, which starts the info reader
							// when dialog 3 is shown.
							pendingTrackItem = item0;
							showDialog(3);
						}
					}
					break;

				// Download and play.
				case 11:
					handled = true;
					if (null != playlist)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Only cacheable, non-live items are downloaded: directly through a
							// bound cache service, else through a DOWNLOAD start intent carrying
							// the uri and the autoplay flag.
							if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
							{
								if (cacheService != null)
								{
									cacheService.download(audioItem.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
					
				// Add to cache.
				case 12:
					handled = true;
					if (null != playlist)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
							{
								if (cacheService != null)
								{
									cacheService.download(audioItem.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;

				// Cancel adding to cache.
				case 13:
					handled = true;
					if (null != playlist)
					{
						if (cacheService != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								cacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
					
				// Play.
				case 14:
					handled = true;
					// Groups 14 and 15 both start the track at the chosen index.
					playTrack(index);
					break;

				case 15:
					handled = true;
					playTrack(index);
					break;

				// Pause.
				case 16:
					handled = true;
					if (audioService != null && playlist != null)
					{
						// Ensure this is the menu item that is currently playing.
						boolean isCurrentTrack;
						// Pause and stop act only when the service holds this playlist and the
						// chosen index is its current one.
						isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isCurrentTrack)
						{
							isCurrentTrack = playlist.isCurrentIndex(index);
						}
						if (isCurrentTrack)
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
					
				// Stop.
				case 17:
					handled = true;
					if (audioService != null && playlist != null)
					{
						// Ensure this is the menu item that is currently playing.
						boolean isCurrentTrack;
						isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isCurrentTrack)
						{
							isCurrentTrack = playlist.isCurrentIndex(index);
						}
						if (isCurrentTrack)
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
					
				// Mark as unplayed.
				case 18:
					handled = true;
					if (audioService != null && playlist != null)
					{
						// Ensure this is the menu item that is currently playing.
						boolean isCurrentTrack;
						isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
						if (isCurrentTrack)
						{
							isCurrentTrack = playlist.isCurrentIndex(index);
						}
						// For the current track the service first releases it and then its cached
						// progress is reset to 0; for other tracks only the progress is reset, and
						// only with a bound cache service.
						boolean repaintAdapter = false;
						if (isCurrentTrack)
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.releaseCurrentTrack();
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							repaintAdapter = true;
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(index), 0);
								repaintAdapter = true;
							}
						}
						
						if (repaintAdapter)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				// Delete from cache.
				case 19:
					handled = true;
					if (null != playlist)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
			                // Deletion goes directly to a bound cache service, else through a
			                // DELETE start intent.
			                if (cacheService != null)
			                {
			                	cacheService.deleteItem(audioItem.getUri());
			                }
			                else
			                {
								Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
								startService(intent);
			                }
						}
					}
					break;
					
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the music control panel.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		// The control panel is inflated from a stub; if inflation yields nothing the stub is
		// hidden.
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);

			View controlsLayout = controlsStub.inflate();
			if (controlsLayout == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView)controlsLayout.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						int textColour = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(textColour);
					}
					catch (IllegalArgumentException e)
					{
						// Leave the colour alone.
					}
				}
			}
		}
		
		// Set button listeners.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Set up the ActionBar (if supported).
		if (themeStyle == -1)
		{
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// shouldUseHomeAsUp is asked for the list screen.
			ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Registering the list makes long presses reach onCreateContextMenu.
		registerForContextMenu(listView);

		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null)
		{
			frostView.setBackgroundColor(0x7F333333);
		}
		
		boolean downloadingTrackInfo = false;

		// Restore the track info state if we are recreating the activity.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A saved item means an info read was in progress, which makes the load below use a
			// max age of 0.
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
			{
				downloadingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// needsSync starts false; nothing in onCreate asks for an automatic start.
		needsSync = false;
		// While the manager is already loading or expanding, no new request is made; only the
		// expandable flags and, during expansion, the spinner are set.
		if (!Radio103634_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103634_track_types, R.array.Radio103634_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Max age 0 while track info is open or pending, else one day (86,400,000 ms).
				loadPlaylist(showingTrackInfo || downloadingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setPath("Radio103634/radio_playlist_472732_260045_103634")
				                  .setTrackResources(this, R.array.Radio103634_track_files, R.array.Radio103634_track_titles, R.array.Radio103634_track_descriptions, R.array.Radio103634_track_types)
				                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
				                  .setPlaylistMode(getPlaylistMode())
				                  .setRepeatMode(RepeatMode.OFF)
				                  .setOwnerClassName(getClass().getName())
				                  .build();
				refreshList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Only on a fresh start; a recreation takes both flags from the saved state.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio103634_track_types, R.array.Radio103634_track_files);
			}
			if (Radio103634_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// The volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);

		// Save the rotation state.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// Keeps the display rotation at creation time.
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries are added with the list position as id, not the playlist index;
		// onContextItemSelected adds listOffset back.
		int index = info.position + listOffset;
		if (null != playlist && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (null != item)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for an existing item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled)
			{
				if (isWifiOnly())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id)
		{
			// Error dialog.
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;

			// Track info dialog.
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle(R.string.track_info_dialog_title);
				alertBuilder.setView(trackInfoView);
				alertBuilder.setPositiveButton(android.R.string.ok, new DialogClickListener3(this));
				alertBuilder.setOnCancelListener(new DialogCancelListener4(this));

				dialog = alertBuilder.create();
				break;

			// Progress dialog while the track info is read.
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener3(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// Add the Share menu item. This section of the menu is optional.
		if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent reflects the playback state at the time the menu is
					// created.
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh action is only shown when it is needed.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that refreshMenuItem is
			// set.
			if (showRefreshProgress)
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

	@Override
	protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);
		
		super.onDestroy();

		// Stops any info read and drops the references to the service and the background images.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// The list position plus listOffset gives the playlist index; negative results are
		// ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// stop becomes true once an item is handled; unhandled items go to ActionBarHelper and
		// then to the superclass.
		boolean stop = false;
		
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				stop = true;
				break;

			case R.id.refresh:
				// The scroll position is saved first so refreshList can restore it when the
				// expanded playlist arrives.
				savePlayerState();
		        expandPlaylist();
		        stop = true;
		        break;

			case R.id.share:
				Intent intent = buildShareIntent();
				startActivity(intent);
				stop = true;
				break;

			// The shuffle items leave stop false, so they also fall through to ActionBarHelper and
			// the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null)
				{
				    setRepeatMode(RepeatMode.OFF, null);
				    stop = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
				    setRepeatMode(RepeatMode.ONE_TRACK, null);
				    stop = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
				    setRepeatMode(RepeatMode.ALL_TRACKS, null);
				    stop = true;
				}
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				stop = true;
				break;
		}

		if (!stop)
		{
			stop = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!stop)
		{
			stop = super.onOptionsItemSelected(item);
		}

		return stop;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);

		super.onPause();

		// Save important player state in our preferences.
		savePlayerState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled from the trackInfo fields: artist, album, year, shoutcast and
		// description each show their heading, line and text only when non-empty.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					// An empty or missing title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View divider;
				
				divider = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						// Adjust the scroll position once the view has been laid out.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollPositionRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts a reader chosen by item kind: live streams use StreamMetadataTask on
			// the uri, assets use MetadataLoader on the opened asset descriptor, and other items
			// use FileInfoTask on the uri.
			if (pendingTrackItem != null)
			{
				final AudioItem item0 = pendingTrackItem;
				if (item0 != null)
				{
					if (item0.getTrackType().isLiveStream())
					{
						pendingTrackItem = item0;
						AltMetadataLoadListener callback = new AltMetadataLoadListener(this, item0);
						StreamMetadataTask task = new StreamMetadataTask(callback);
						infoTask = task;
						task.execute(item0.getUri());
					}
					else
					{
						pendingTrackItem = item0;
						ItemMetadataCallback callback = new ItemMetadataCallback(this, item0);
						if (item0.isAsset())
						{
							MetadataLoader loader = new MetadataLoader(callback);
							infoTask = loader;
							try
							{
								String name = item0.getUri();
								String folder = (playlist != null) ? playlist.getAssetFolder() : null;
								// Asset names get the playlist's asset folder as a prefix when one
								// is set, so folder "a" and name "b.mp3" open "a/b.mp3".
								if (folder != null && !"".equals(folder))
								{
									name = folder + "/" + name;
								}
								loader.execute(getAssets().openFd(name));
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the pending state is cleared and
								// ItemMetadataUpdater is posted to the UI thread instead of a
								// reader result.
								e.printStackTrace();
								infoTask = null;
								pendingTrackItem = null;
								if (uiHandler != null)
								{
									ItemMetadataUpdater runner = new ItemMetadataUpdater(this, item0);
									uiHandler.post(runner);
								}
							}
						}
						else
						{
							FileInfoTask task = new FileInfoTask(callback);
							infoTask = task;
							task.execute(item0.getUri());
						}
					}
				}
			}
			else if (uiHandler != null)
			{
				// Without a pending item an error runnable is posted, so it runs after the dialog
				// is prepared.
				uiHandler.post(new TrackInfoErrorRunnable5(this));
			}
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
		
		// Re-expand or reload the playlist depending on what the playlist
		// manager last did.
		if (playlistExpandable)
		{
			ActivityTracker.onActivityRestarted();
			// EXPANDED starts a fresh expansion and SAVED a load with a one-day max age; any other
			// status does nothing.
			PlaylistStatus status = Radio103634_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared after use so a later resume does not jump back to it.
			listState = null;
		}

		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// retainingConfig is set here and cleared in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// The list state is kept in the field and saved under listState for
		// onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					// The live scroll offset is captured only while the info dialog is showing;
					// otherwise the key is omitted and onCreate falls back to 0.
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds only when neither bound nor mid-bind, so a bind already started by playTrack is
		// not repeated.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// them, so the next onStart registers fresh ones.
		if (audioReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			audioFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio103634$AudioServiceReceiver(this);
			if (null != audioReceiver)
			{
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio103634$SetRingtoneReceiver(this);
			if (null != ringtoneReceiver)
			{
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio103634$PlaylistManagerReceiver(this);
			if (null != playlistReceiver)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// With no service yet, updatePlaybackUi does nothing.
		updatePlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the playlist in case it has changed.
		if (playlistExpandable && !Radio103634_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Resetting both flags lets the next onStart bind again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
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
		
		// Dropping these cached views makes the next title and seek updates look them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
