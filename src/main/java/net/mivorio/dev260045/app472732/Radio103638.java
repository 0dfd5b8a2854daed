/*
 * A list screen for a radio playlist that drives a bound audio playback service and an audio cache
 * service. onCreate builds the playlist directly from resource arrays, or asks the playlist
 * manager service to load or expand it and answer by broadcast. onStart binds both services and
 * registers three receivers; onStop saves the playlist and undoes the bindings and registrations.
 * Playback commands go to the service as intents built from its action names, after this playlist
 * has been handed to it. The receivers call back into package-visible fields and methods to keep
 * the buttons, seek bar, time and title in step. Shuffle, repeat and list scroll position persist
 * in shared preferences, and track-info dialog state persists in saved state.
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

public class Radio103638 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean debugFlag = true;
	private Radio103638$PlaylistManagerReceiver	playlistManagerReceiver;
	private CacheSyncTaskV2					loadTask;
	private View							trackInfoView;
	/**
	 * Contents of the track-info dialog (id 2); they are saved and restored with instance state
	 * and written into the view by onPrepareDialog.
	 */
	int										trackInfoScrollY;
	String									trackInfoTitle;
	String									trackInfoAlbum;
	String									trackInfoArtist;
	String									trackInfoYear;
	String									trackInfoShoutcast;
	String									trackInfoDescription;
	/**
	 * Item whose info the progress dialog (id 3) is fetching; it is saved as GettingTrackInfo, so
	 * a recreated activity knows a lookup was under way.
	 */
	AudioItem								pendingTrackItem;
	/**
	 * Running info lookup; onDestroy cancels it.
	 */
	TrackInfoTask							trackInfoTask;
	/**
	 * True when the resource playlist has to be expanded by the playlist manager instead of being
	 * built directly; it decides what onCreate, onRestart and onStop load or save.
	 */
	private boolean							playlistExpandable;
	/**
	 * When true, refreshList starts track 0; onCreate resets it to false.
	 */
	boolean									pendingSelection;
	private boolean							retainingConfig;
	/**
	 * List scroll state taken from saved state and applied once in onResume.
	 */
	private Parcelable						listState;
	private MenuItem						refreshMenuItem;
	private static HomeAsUpPolicy				themeHelper		= new HomeAsUpPolicy();
	/**
	 * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu then
	 * shows the spinner.
	 */
	private boolean							progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean							refreshNeeded;
	boolean									showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indices.
	 */
	private int								listOffset;
	/**
	 * -1 means the theme has not been read yet.
	 */
	int										themeId		= -1;
	Playlist								playlist;
	PlaylistLoadTask						pendingTask;
	SeekBar									seekBar;
	TextView								timeCurrentView;
	private TextView						trackTitleView;
	private ImageView						frostingImageView;
	private ImageButton						playButton;
	private ImageButton						pauseButton;
	private ImageButton						stopButton;
	/**
	 * Last text given to setTrackTitle; it is saved with instance state and compared against
	 * no_track by the receivers.
	 */
	String									statusText;
	AudioService							audioService;
	private Radio103638$AudioServiceReceiver	audioServiceReceiver;
	boolean									serviceBound;
	AudioCacheService						audioCacheService;
	private Radio103638$SetRingtoneReceiver	ringtoneReceiver;
	PlaybackMode						sourceType		= PlaybackMode.STREAM;
	private Toast							toast			= null;
	/**
	 * onStop unbinds the audio service only while serviceConnected is true and then clears both
	 * flags; serviceConnecting stops onStart and playTrack from binding again while a bind is in
	 * flight.
	 */
	boolean									serviceConnected= false;
	private boolean							serviceConnecting = false;
	private boolean							ringtoneAllowed	= false;
	private boolean							notificationAllowed = false;
	private boolean							alarmAllowed	= false;
	private boolean							shareAllowed	= true;
	private boolean							showShareAction	= false;
	boolean									timeHidden = false;
	private final Handler					handler			= new Handler();
	private int								displayRotation	= -1;
	private ServiceConnection				audioServiceConnection = new PlaybackServiceConnection(this);
	private ServiceConnection				audioCacheConnection = new CacheServiceConnection11(this);
	/**
	 * Blinks the time display while playback is paused, through startBlinking and stopBlinking.
	 */
	ProgressTimer							progressTimer	= new ProgressTimer(new BlinkIndicatorRunnable3(this));
	/**
	 * refreshPlaybackUi posts this on the time view one second later while playing.
	 */
	Runnable								progressUpdater	= new ProgressUpdateRunnable7(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlStub != null) {
			// The control bar is inflated into the stub; an inflated id of -1 (View.NO_ID) leaves
			// its root without an id.
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(-1);
			
			View controlView = controlStub.inflate();
			if (controlView == null) {
				controlStub.setVisibility(View.GONE);
			}
			else {
				TextView trackView = (TextView) controlView.findViewById(R.id.track_title);

				if (trackView != null) {
					try {
						// A parse failure is swallowed, so the title keeps its default colour.
						trackView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ie) {}
				}
			}

		}
		
		// Each button is looked up once and routed to onClick; a layout without a button simply
		// has no listener for it.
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

		// Resolve the theme only once; the -1 default marks it as unread.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		// Configure action bar
		ActionBar actionBar = getSupportActionBar();

		// The home-as-up choice comes from the shared policy for the "list" screen.
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		// Setup list view
		ListView listView = getListView();
		
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			// Semi-transparent dark grey in ARGB: alpha 0x7F (127 of 255) over 0x333333.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean hasTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup that was under way counts as track info being shown.
			hasTrackInfo = (pendingTrackItem != null) ? true : showingTrackInfo;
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
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSelection = false;
		
		// If the manager is already loading or expanding, its broadcast delivers the playlist
		// later and nothing is started here. Otherwise an expandable playlist is loaded from the
		// saved JSON, and a plain one is built straight from the resource arrays and shown at
		// once.
		if (!Radio103638_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check whether the custom playlist can be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103638_track_types, R.array.Radio103638_track_files);

			// Load the saved playlist
			if (playlistExpandable) {
				// Expandable lists keep the refresh item so the user can re-expand them.
				refreshNeeded = true;
				// With no dialog or lookup to restore, a saved playlist up to 86,400,000 ms (24
				// hours) old is accepted; otherwise a maximum age of 0 is passed.
				loadPlaylist(((showingTrackInfo == false) && (hasTrackInfo == false)) ? 86400000L : 0L);
			}
			else {
				// Initialize a standard playlist
				playlist = new PlaylistBuilder(this).setPath("Radio103638/radio_playlist_472732_260045_103638")
													.setTrackResources(this, R.array.Radio103638_track_files, R.array.Radio103638_track_titles, R.array.Radio103638_track_descriptions, R.array.Radio103638_track_types)
													.setLoadMode(PlaylistLoadMode.AUTOMATIC)
													.setPlaylistMode(currentPlaylistMode())
													.setRepeatMode(RepeatMode.OFF)
													.setOwnerClassName(getClass().getName())
													.build();
				// Refresh the track list
				refreshList(listView);
			}
		}
		else {
			// On a fresh start while the manager is busy, expandability is worked out again; after
			// recreation the saved flag stands.
			if (savedInstanceState == null) {
				// Check whether the custom playlist can be expanded
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio103638_track_types, R.array.Radio103638_track_files);
				refreshNeeded = playlistExpandable;
			}

			// The spinner is shown only while an expansion is running, not for a plain load.
			if (Radio103638_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// The hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			// The display rotation is recorded when the activity is created.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the adapter row; listOffset turns it into a playlist index.
		int trackIndex = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem item = playlist.getItem(trackIndex);

				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Each item stores the row position as its item id and the action as its group
					// id; onContextItemSelected reads both back.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// Ringtone is offered only when allowed and the device has a phone radio.
				if (ringtoneAllowed && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}

				if (notificationAllowed) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}

				if (alarmAllowed) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		// The item id is the row position set in onCreateContextMenu; an id of -1 is not a row and
		// goes to the superclass.
		int trackIndex = item.getItemId();

		if (trackIndex != -1) {
			trackIndex += listOffset;

			handled = true;

			// Group ids pick the action: 1 to 3 set a sound type, 4 shares, 6 opens track info, 11
			// to 13 start or cancel caching, 14 to 19 control playback or cached data.
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
	
					break;
	
				case 2:
					if (notificationAllowed) {
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
	
					break;
	
				case 3:
					if (alarmAllowed) {
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					}
	
					break;
	
				case 4:
					if (shareAllowed) {
						Intent sendIntent = null;
	
						if (playlist != null) {
							AudioItem sharedItem = playlist.getItem(trackIndex);
	
							if (sharedItem != null) {
								String nowPlayingText = buildNowPlayingText(sharedItem);

								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
	
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
	
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
	
					break;
	
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
	
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							pendingTrackItem = selectedItem;
							// Dialog 3 is the progress dialog; onPrepareDialog starts the lookup
							// for pendingTrackItem.
							showDialog(3);
						}
					}
	
					break;
	
				case 11:
					if (playlist != null) {
						AudioItem 	pinnedTrack = playlist.getItem(trackIndex);
	
						if (pinnedTrack != null) {
							// Only cacheable, non-stream items are downloaded. The bound cache
							// service is called directly; otherwise an intent starts the service
							// with the same uri. Group 11 sets AUTOPLAY true, matching the third
							// download argument.
							if ((pinnedTrack.isCacheable() == true) && (pinnedTrack.getTrackType().isLiveStream() == false)) {
								if (audioCacheService != null) {
									audioCacheService.download(pinnedTrack.getUri(), false, true);
								}
								else {
									Intent cacheIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

									cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", pinnedTrack.getUri());
									cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);

									startService(cacheIntent);
								}
							}
						}
					}

					break;

				case 12:
					if (playlist != null) {
						AudioItem 	pinnedTrack = playlist.getItem(trackIndex);
	
						if (pinnedTrack != null) {
							// Same as group 11, except that AUTOPLAY and the third download
							// argument are false.
							if ((pinnedTrack.isCacheable() == true) && (pinnedTrack.getTrackType().isLiveStream() == false)) {
								if (audioCacheService != null) {
									audioCacheService.download(pinnedTrack.getUri(), false, false);
								}
								else {
									Intent cacheIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

									cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", pinnedTrack.getUri());
									cacheIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);

									startService(cacheIntent);
								}
							}
						}
					}

					break;

				case 13:
					// A download can be cancelled only through the bound cache service; without it
					// nothing happens.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem 	stopCacheItem = playlist.getItem(trackIndex);

						if (stopCacheItem != null) {
							audioCacheService.cancelDownload(stopCacheItem.getUri());
						}
					}

					break;

				case 14:
					// Groups 14 and 15 both just play the track.
					playTrack(trackIndex);

					break;

				case 15:
					playTrack(trackIndex);

					break;

				case 16:
					// Pause playback if this is the current track
					if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						// This acts only when the service holds this list and the item is its
						// current track; auto-resume is switched off before the pause action is
						// sent.
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
		
					break;
		
				case 17:
					// Stop playback if this is the current track
					if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						// As with pause, the stop action is sent only for the service's current
						// track of this list, with auto-resume switched off first.
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
		
					break;
		
				case 18:
					// Release the player if this is the current track and reset the cached progress
					if (audioService != null && playlist != null) {
						// For the service's current track the player is released, then the cached
						// progress is reset to 0 if the cache service is bound; for any other
						// track only the progress is reset. Rows are redrawn so the change shows.
						Playlist activePlaylist = audioService.getPlaylist();

						if (playlist.isSamePlaylist(activePlaylist) && playlist.isCurrentIndex(trackIndex)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.releaseCurrentTrack();
							
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(trackIndex),  0);
							}

							BaseAdapter itemAdapter = (BaseAdapter) getListAdapter();

							if (itemAdapter != null) {
								itemAdapter.notifyDataSetChanged();
							}
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);

							BaseAdapter itemAdapter = (BaseAdapter) getListAdapter();

							if (itemAdapter != null) {
								itemAdapter.notifyDataSetChanged();
							}
						}
					}

					break;

				case 19:
					if (playlist != null) {
						AudioItem 	deleteItem = playlist.getItem(trackIndex);

						if (deleteItem != null) {
							// The cached copy is deleted through the bound service, or through a
							// DELETE intent when the service is not bound.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(deleteItem.getUri());
							}
							else {
								Intent deleteIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

								deleteIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", deleteItem.getUri());
								startService(deleteIntent);
							}
						}
					}
		
					break;
		
				default:
					handled = super.onContextItemSelected(item);
		
					break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id) {
			// Dialog ids: 0 is About, 3 is the indeterminate progress shown during an info lookup,
			// 2 is the track-info view.
			case 0:
				dialog = DialogFactory.createAboutDialog(this);

				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListenerV2(this));

				break;

			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);

				// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
				// its fields.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListenerV2(this))
						.setOnCancelListener(new DialogCancelListenerV2(this));
				dialog = builder.create();

				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When the share action is not shown, its item is removed from the inflated menu.
        if (showShareAction) {
            MenuItem shareAction = menu.findItem(R.id.share);

            if (shareAction != null) {
                // Fetch and set up the ShareActionProvider
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareAction.getActionProvider();

                if (shareActionProvider != null) {
                    // ShareActionProvider keeps its ranking of share targets in this history file.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is appended after the radio-specific items.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only while refreshNeeded is set; a spinner requested before the
		// item existed (progressWhenReady) is shown now.
		if (refreshNeeded == true) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWhenReady == true) {
				showProgress();
			}
		}
		else {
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

		if (trackInfoTask != null) {
			// cancel(true) may interrupt the running lookup; the field is cleared so nothing
			// refers to the task afterwards.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if (frostingImageView != null) {
			frostingImageView.setImageDrawable(null);
			frostingImageView.setBackgroundDrawable(null);
			frostingImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Offset the position in case we're not showing the first track
		int trackIndex = position + listOffset;
		
		// Negative indices are ignored; the superclass is still called.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				handled = true;

				break;

			case R.id.refresh:
				// The scroll position is remembered before the expansion rebuilds the list.
				savePosition();
				expandPlaylist();
		
				handled = true;

				break;
			case R.id.share:
				startActivity(buildShareIntent());

				handled = true;

				break;
			case R.id.shuffle_mode_on:
				// The shuffle choices leave handled false, so the item is also offered to
				// ActionBarHelper and the superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				// This menu choice always answers with the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		if (handled == false) {
			// Items not handled above go to the action bar helper first, then to the superclass.
			if (ActionBarHelper.handleOptionsItem(this, item)) {      // Handle selection of an action bar item.
				handled = true;
			}
			else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Scroll position and playlist state are stored every time the activity leaves the
		// foreground.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only while showingTrackInfo is set. For each section a null or empty
		// value hides its heading, line and text, so no blank section appears.
		if (id == 2) {
			if ((showingTrackInfo == true) && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					}
					else {
						// An untitled track shows the track_has_no_title string instead of an
						// empty line.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View sectionHeading = trackInfoView.findViewById(R.id.artist_heading);
				View sectionUnderscore = trackInfoView.findViewById(R.id.artist_line);
				TextView sectionText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.VISIBLE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.VISIBLE);
					}

					if (sectionText != null) {
						sectionText.setText(trackInfoArtist);
						sectionText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.GONE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.GONE);
					}

					if (sectionText != null) {
						sectionText.setVisibility(View.GONE);
					}
				}

				sectionHeading = trackInfoView.findViewById(R.id.album_heading);
				sectionUnderscore = trackInfoView.findViewById(R.id.album_line);
				sectionText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.VISIBLE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.VISIBLE);
					}

					if (sectionText != null) {
						sectionText.setText(trackInfoAlbum);
						sectionText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.GONE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.GONE);
					}

					if (sectionText != null) {
						sectionText.setVisibility(View.GONE);
					}
				}

				sectionHeading = trackInfoView.findViewById(R.id.year_heading);
				sectionUnderscore = trackInfoView.findViewById(R.id.year_line);
				sectionText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.VISIBLE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.VISIBLE);
					}

					if (sectionText != null) {
						sectionText.setText(trackInfoYear);
						sectionText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.GONE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.GONE);
					}

					if (sectionText != null) {
						sectionText.setVisibility(View.GONE);
					}
				}

				sectionHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				sectionUnderscore = trackInfoView.findViewById(R.id.shoutcast_line);
				sectionText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.VISIBLE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.VISIBLE);
					}

					if (sectionText != null) {
						sectionText.setText(trackInfoShoutcast);
						sectionText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.GONE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.GONE);
					}

					if (sectionText != null) {
						sectionText.setVisibility(View.GONE);
					}
				}

				sectionHeading = trackInfoView.findViewById(R.id.description_heading);
				sectionUnderscore = trackInfoView.findViewById(R.id.description_line);
				sectionText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.VISIBLE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.VISIBLE);
					}

					if (sectionText != null) {
						sectionText.setText(trackInfoDescription);
						sectionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// The scroll restore is posted so it runs after the dialog has laid
							// out its text.
							scrollView.post(new ScrollPositionRunnableV2(this, scrollView));
						}
					}
				}
				else {
					if (sectionHeading != null) {
						sectionHeading.setVisibility(View.GONE);
					}

					if (sectionUnderscore != null) {
						sectionUnderscore.setVisibility(View.GONE);
					}

					if (sectionText != null) {
						sectionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 starts the lookup for pendingTrackItem: MetadataLoader for an asset,
			// FileInfoTask for another file, StreamMetadataTask for a live stream.
			AudioItem infoItem = pendingTrackItem;

			if (infoItem != null) {
				// Three lookup paths: MetadataLoader on an asset file descriptor, FileInfoTask on
				// a local file, StreamMetadataTask on a stream URI.
				if (infoItem.getTrackType().isLiveStream() == false) {	// File
					pendingTrackItem = infoItem;

					ItemMetadataCallbackV2 callback = new ItemMetadataCallbackV2(this, infoItem);

					// An asset path joins the playlist's asset folder and the item uri: folder
					// "radio" and uri "a.mp3" give "radio/a.mp3"; a null or empty folder uses the
					// uri as it is.
					if (infoItem.isAsset() == true) {		// Asset file
						boolean errorOccurred = true;

						trackInfoTask = new MetadataLoader(callback);

						try {
							String assetPath;
							String fileName = infoItem.getUri();

							if (playlist == null) {
								// A missing playlist takes the same IOException path as an asset
								// that cannot be opened.
								throw new IOException("No playlist");
							}

							String folder = playlist.getAssetFolder();

							AssetFileDescriptor assetFd;

							if ((folder != null) && ("".equals(folder) == false)) {
								assetPath = folder + "/" + fileName;
							}
							else {
								assetPath = fileName;
							}

							assetFd = getAssets().openFd(assetPath);

							((MetadataLoader) trackInfoTask).execute(assetFd);

							errorOccurred = false;
						}
						catch (IOException ioe) {
							ioe.printStackTrace();
						}

						// On failure the lookup state is cleared and ItemMetadataUpdaterV2 is
						// posted for the item on the handler.
						if (errorOccurred) {
							trackInfoTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new ItemMetadataUpdaterV2(this, infoItem));
							}
						}
					}
					else {
						trackInfoTask = new FileInfoTask(callback);

						((FileInfoTask) trackInfoTask).execute(infoItem.getUri());
					}
				}
				else {							// Stream
					pendingTrackItem = infoItem;

					StreamInfoCallback callback = new StreamInfoCallback(this, infoItem);

					trackInfoTask = new StreamMetadataTask(callback);
					((StreamMetadataTask) trackInfoTask).execute(infoItem.getUri());
				}
			}
			else {
				if (handler != null) {
					// With no item to look up, TrackInfoErrorRunnableV2 is posted instead.
					handler.post(new TrackInfoErrorRunnableV2(this));
				}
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

		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();

			// After a restart an expandable list is read again: EXPANDED re-expands the resources,
			// SAVED loads the saved file and accepts an age of up to 24 hours, and any other
			// status does nothing.
			PlaylistStatus status = Radio103638_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The state is applied in onResume rather than here.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after one use, so later resumes keep the live scroll position.
			listState = null;
		}
		
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Saved only while a lookup is pending; onCreate reads its absence as null.
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo == true) {
			if (trackInfoView != null) {
				View dialogScrollView = trackInfoView.findViewById(R.id.scrollview);

				if (dialogScrollView != null) {
					// The dialog's current scroll is captured so the recreated dialog can return
					// to it.
					trackInfoScrollY = dialogScrollView.getScrollY();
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The default play mode is read from the podcast preferences on each start.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service
		if ((serviceConnected == false) && (serviceConnecting == false)) {
			// The flag prevents a second bind before the connection callback arrives; player type
			// 3 is the same value the play button sends.
			serviceConnecting = true;

			Intent startIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);

			startIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, and onStop unbinds it on every stop.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);

		// Register the audio service Receiver
		if (audioServiceReceiver == null) {
			// Receivers are created only when null; onStop unregisters and nulls them, so each
			// start and stop pair registers each receiver once.
			IntentFilter broadcastFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");

			broadcastFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103638$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}

		// Register the ringtone Receiver
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");

			ringtoneFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio103638$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		// Register the playlist manager Receiver
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_LOADED");

			playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103638$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Update the user interface
		refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding.
		if ((playlistExpandable == true) && (Radio103638_PlaylistManager.isSavingOrExpanding(this) == false)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceConnected) {
			// The audio service is unbound only once the connection is established.
			unbindService(audioServiceConnection);

			serviceConnected = false;
			serviceConnecting = false;
		}
		unbindService(audioCacheConnection);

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

		// These cached views are dropped so they are looked up again when next used; setTrackTitle
		// and refreshPlaybackUi rely on trackTitleView being null.
		trackTitleView = null;
		seekBar = null;
		// hideProgress also clears progressWhenReady, so a deferred spinner does not come back on
		// the next menu build.
		hideProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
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
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service first. It then sends the play action
					// with the list's current index (0 without a list) and player type 3.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					playIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", (playlist == null) ? 0 : playlist.getCurrentIndex());
					playIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// When the service is on this list, rewind goes to the service; otherwise only the
				// local list's cursor moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter itemAdapter = (BaseAdapter) getListAdapter();

					if (itemAdapter != null) {
						itemAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				// Next works like previous: the service skips when it is on this list; otherwise
				// the local cursor advances manually.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);

					BaseAdapter itemAdapter = (BaseAdapter) getListAdapter();

					if (itemAdapter != null) {
						itemAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes and confirms the choice with a toast.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// The toggle steps on from the mode saved by setRepeatMode.
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
				// The repeat toggle cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; no
				// saved value counts as OFF, and an unknown name makes valueOf throw.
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
					
					default:
						break;
				}
			}
		}
	}

	private void setAsSound(int position, int type)
	{
		// External storage must be mounted. Each failure path shows a toast, naming the sound type
		// through ringtoneLabel where one is needed.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				Intent intent;
				
				if (item != null) {
					if (item.getTrackType().isLiveStream() == true) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, ringtoneLabel(type)), 
								Toast.LENGTH_LONG).show();
					}
					else if((hasTelephony() == false ) && (type == RingtoneManager.TYPE_RINGTONE)){
						// A ringtone cannot be set on a device without a phone radio.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// SetRingtoneService does the actual setting from the item, the asset
						// folder and the RingtoneManager type.
						intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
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
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, ringtoneLabel(type)), 
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long staleDurationMs)
	{
		// Asks the playlist manager to load the saved JSON playlist, passing the largest accepted
		// age in ms; the playlist receiver's LOADED and NOT_LOADED branches deal with the outcome.
		Intent loadIntent = new Intent("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.action.LOAD",
										null, this, Radio103638_PlaylistManager.class);

		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103638_playlist.json");	
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", staleDurationMs);

		startService(loadIntent);
	}

	void refreshList(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				// The adapter is created once; later calls swap its playlist, so the list view
				// keeps the same adapter.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103638));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences 	state = getPreferences(MODE_PRIVATE);

			if (state != null) {
				// Restores the scroll saved by savePosition; the defaults put the first row at the
				// top.
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// Start playback of the first track if a selection is pending
			if (pendingSelection && (playlist != null) && (audioService != null)) {
				boolean isPlaylist = playlist.isSamePlaylist((audioService.getPlaylist()));

				// A pending selection starts track 0 only when the service is idle, or stopped on
				// a different list, so running playback is not interrupted; the flag is cleared
				// either way.
				if (audioService.isIdle() || (audioService.isStopped() && (isPlaylist == false))) {
					playTrack(0);
				}
				
				pendingSelection = false;
			}			
		}
	}

	private Intent buildShareIntent()
	{
		String nowPlayingText = "";

		// While the service is active, the text is its now-playing title (skipped if empty or
		// no_track) plus the item's uri when it should be shown. Otherwise it comes from the
		// list's current item. An empty result falls back to listening_to with the app title.
		if ((audioService != null) && audioService.isActive()) {
			final String no_track = getString(R.string.no_track);
			String nowPlayingTrackTitle = audioService.getNowPlayingText();
			StringBuilder nowPlayingBuilder = new StringBuilder();

			if ((nowPlayingTrackTitle != null) && (nowPlayingTrackTitle.length() > 0)
				&& (nowPlayingTrackTitle.equals(no_track) == false)) {
				nowPlayingTrackTitle = getString(R.string.listening_to, nowPlayingTrackTitle);
				nowPlayingBuilder.append(nowPlayingTrackTitle);
			}

			AudioItem playingItem = audioService.getCurrentItem();

			if ((playingItem != null) && playingItem.shouldShowUri()) {
				if (nowPlayingBuilder.length() > 0) {
					nowPlayingBuilder.append(" ");
				}

				nowPlayingBuilder.append(playingItem.getUri());
			}
			
			nowPlayingText = nowPlayingBuilder.toString();
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem playlistItem = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(playlistItem);
		}

		// Format "Now Playing" message
		if (nowPlayingText.length() == 0) {
			 nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		// Set up the share intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return sendIntent;
	}

	private String buildNowPlayingText(AudioItem item)
	{
		// Format "Now Playing" text from the title, artist, album and year
		String nowPlayingTrackTitle;

		if (item != null) {
			nowPlayingTrackTitle = item.getTitle();

			if ((nowPlayingTrackTitle != null) && (nowPlayingTrackTitle.length() > 0)) {
				String nowPlayingArtist = item.getArtist();
				String nowPlayingAlbum = item.getAlbum();
				String nowPlayingYear = item.getYear();
				boolean hasArtist = (nowPlayingArtist != null) && (nowPlayingArtist.length() > 0);
				boolean hasAlbum = (nowPlayingAlbum != null) && (nowPlayingAlbum.length() > 0);
				boolean hasYear = (nowPlayingYear != null) && (nowPlayingYear.length() > 0);

				// Title "Song", artist "A", no album and year "1999" give "Song (A, 1999)"; with
				// no artist, album or year the title stands alone.
				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingTrackTitle += " (";

					if (hasArtist) {
						nowPlayingTrackTitle += nowPlayingArtist;

						if (hasAlbum) {
							nowPlayingTrackTitle += ", " + nowPlayingAlbum;
						}

						if (hasYear) {
							nowPlayingTrackTitle += ", " + nowPlayingYear;
						}
					}
					else if (hasAlbum) {
						nowPlayingTrackTitle += nowPlayingAlbum;

						if (hasYear) {
							nowPlayingTrackTitle += ", " + nowPlayingYear;
						}
					}
					else if (hasYear) {
						nowPlayingTrackTitle += nowPlayingYear;
					}

					nowPlayingTrackTitle += ")";
				}

				// The uri is appended after a space when the item asks for it to be shown.
				if (item.shouldShowUri()) {
					if (nowPlayingTrackTitle.length() > 0) {
						nowPlayingTrackTitle += " ";
					}

					nowPlayingTrackTitle += item.getUri();
				}
			}
			else {
				// An item without a title falls back to its uri, or to an empty string.
				String uri = item.getUri();

				if ((uri != null) && (uri.length() > 0)) {
					nowPlayingTrackTitle = item.getUri();
				}
				else {
					nowPlayingTrackTitle = "";
				}
			}
		}
		else {
			nowPlayingTrackTitle = "";
		}

		// Every branch, including a null item, is wrapped in the listening_to format.
		return getString(R.string.listening_to, nowPlayingTrackTitle);
	}

	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null) {
			// The mode goes to the activity's list and to the service's list, which may be
			// different objects. It is then stored as PLAYLIST_MODE, which currentPlaylistMode
			// reads first.
			playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = null;
		
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null) {
			// The mode goes to the service and the local list, then is stored as REPEAT_MODE,
			// which the repeat toggle in onClick steps on from.
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences preferences = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	private void showToast(String toastText)
	{
		if ((toastText != null) && (toastText.length() > 0)) {
			// One Toast is reused, so quick toggles replace its text instead of queueing new
			// toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// Pause is shown only when playing and the service is on this list; otherwise play is
		// shown. When both buttons exist, exactly one is visible.
		boolean isPlayingPlaylist = (playing == true) && (isPlayingPlaylist() == true);

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlayingPlaylist == true) {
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
			if (isPlayingPlaylist == true) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void playTrack(int trackIndex)
	{
		if (playlist != null) {
			// The cursor moves first, so the service receives a playlist that already points at
			// the chosen track.
			playlist.setCurrentIndex(trackIndex);
		}

		// Look up the track to play
		AudioItem currentItem = (AudioItem) getListAdapter().getItem(trackIndex);
		
		// The lookup needs a list adapter and a valid position; the cast assumes the adapter items
		// are AudioItem.
		if (currentItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				serviceIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackIndex);
				startService(serviceIntent);
								
				// Bind the service if necessary, otherwise update the controls
				trackTitleView = null;

				// trackTitleView is cleared first so that refreshPlaybackUi rewrites the title
				// from the service. If the service is not connected yet, it is bound with the same
				// play intent and marked as connecting.
				if (serviceConnected) {
					refreshPlaybackUi();
				}
				else {
					serviceConnecting = true;

					bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	private boolean hasTelephony()
	{
		// Telephony is assumed unless the manager reports PHONE_TYPE_NONE; a missing
		// TelephonyManager counts as having telephony.
		Boolean hasTelephony = true;
		final TelephonyManager telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			final int phoneType = telephonyManager.getPhoneType() ;

			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}

		return hasTelephony;
	}

	final boolean isPlayingPlaylist()
	{
		// True only when the service is bound, this activity has a list, and the service holds the
		// same playlist; the receivers use this to ignore broadcasts for other lists.
		return (audioService != null)
				&& (playlist != null)
				&& playlist.isSamePlaylist((audioService.getPlaylist()));
	}

	final void refreshPlaybackUi()
	{
		// Nothing is updated unless the service is playing this list.
		if ((audioService != null) && isPlayingPlaylist()) {
			// Update the controls according to the audio service state
			if (audioService.isActive()) {
				// Update the now playing display
				if (trackTitleView == null) {
					// The title is rewritten only when trackTitleView is null, which is the case
					// after onStop or playTrack has cleared it.
					setTrackTitle(audioService.getNowPlayingText());
				}

				// Update the time display
				int currentPosition = audioService.getCurrentPosition();

				// A position of -1 means no known position and is shown as 0:00.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.formatTime(currentPosition));
				}
				else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()){
					if (timeCurrentView != null) {
						// Schedules a single progress update 1000 ms later while playing.
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else {
				setTimeText("0:00");
			}

			// Enable/disable the play/pause button
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void savePosition()
	{
		// Saves the first visible row and its pixel offset from the top; row 5 scrolled up by 20
		// px gives listIndex 5 and listTop -20, which refreshList passes to setSelectionFromTop.
		// The list's player state and current index are stored too.
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int itemTop = (itemView == null) ? 0 : itemView.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", itemTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	final PlaylistMode currentPlaylistMode()
	{
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// An unknown saved name makes valueOf throw.
		PlaylistMode playlistMode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		
		// Without a saved mode the fallback is this list's mode, then the service's, then
		// SEQUENTIAL.
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}

	void setTimeText(String text)
	{
		// The time view is looked up lazily, so calls made before the controls exist do nothing.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void setTrackTitle(String title)
	{
		// statusText is kept even when the view is missing, so the title survives in saved state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Hands the new playlist to the audio service, keeping its current track selected
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {
				// When the service already holds this activity's list object, only the player
				// state is copied. Otherwise the new list must be the same playlist as the
				// service's, or nothing is handed over.
				if (currentPlaylist.isSameInstance(playlist) == false) {
					if (currentPlaylist.isSamePlaylist(newPlaylist) == false) {
						return;
					}

					int currentIndex = currentPlaylist.getCurrentIndex();

					// The service's index is trusted only if it points at the item the service is
					// actually playing. Otherwise that item is searched for in the new list, first
					// as the same item and then by uri: found at index 4, the new list's cursor
					// becomes 4. Not found gives -1, which leaves the cursor unchanged.
					if ((currentIndex == -1)
						|| (AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()) == false)) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);

							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// The new list takes on the service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Also reached when the service had no playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	boolean isCached(String uri)
	{
		// True only when the cache service is bound, the uri is non-empty and a file exists at the
		// service's path for that uri.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	final void hideProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Clearing the flag also cancels a spinner that was requested before the menu existed.
		progressWhenReady = false;
	}

	private void showProgress()
	{
		// Without the refresh item the request is deferred; onCreateOptionsMenu shows the spinner
		// through progressWhenReady.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.action.EXPAND",
											null, getApplicationContext(), Radio103638_PlaylistManager.class);

		// Builds a playlist with the same path and modes but no track resources and puts it in the
		// manager's static slot. The manager is then asked to fill it from the four resource
		// arrays and save it to the JSON file; the PLAYLIST_EXPANDED broadcast hands it back.
		Playlist expandedPlaylist = new PlaylistBuilder(this).setPath("Radio103638/radio_playlist_472732_260045_103638")
											.setLoadMode(PlaylistLoadMode.AUTOMATIC)
											.setPlaylistMode(currentPlaylistMode())
											.setRepeatMode(RepeatMode.OFF)
											.setOwnerClassName(getClass().getName())
											.build();

		if (expandedPlaylist != null) {
			Radio103638_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103638_track_files);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103638_track_titles);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103638_track_descriptions);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103638_track_types);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103638_playlist.json");
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgress();
		}
		else {
			// If the build fails, a toast is shown and the list is refreshed with the current
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	private String ringtoneLabel(int type)
	{
		String label;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			
			default:
				// Only the three RingtoneManager types have labels; any other type throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	final void savePlaylist()
	{
		Intent saveIntent = new Intent("net.mivorio.dev260045.app472732.Radio103638.PlaylistManager.action.SAVE",
										null, this, Radio103638_PlaylistManager.class);
		saveIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103638_playlist.json");
		// The manager reads the list from its static slot, so it must be set before the SAVE
		// intent is sent.
		Radio103638_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

}
