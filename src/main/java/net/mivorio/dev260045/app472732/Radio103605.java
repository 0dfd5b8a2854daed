/*
 * Shows a radio playlist in a list, drives a bound playback service and audio cache service from
 * it, and mirrors the player's state in its controls. At creation the playlist is either built
 * from array resources or requested from the playlist manager service, whose results return as
 * broadcasts to the playlist receiver. onStart binds the services and registers three receivers;
 * onStop saves, unbinds, unregisters and drops cached views, so each start sets them up again.
 * Playback commands are started intents using actions the service supplies, and shuffle and repeat
 * choices persist in a shared preferences file.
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

public class Radio103605 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean trackInfoEnabled = true;
	private static HomeAsUpPolicy styleHelper = new HomeAsUpPolicy();

	/**
	 * Scroll state of the list, put into the saved bundle and read back in onRestoreInstanceState;
	 * onResume applies it once and clears it so later resumes keep the current scroll.
	 */
	private Parcelable listState;

	/**
	 * The running track-info task started when dialog 3 is prepared; onDestroy cancels it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Item whose details are being fetched. The info context action sets it before showing dialog
	 * 3, it is saved across recreation, and a restored non-null value counts in onCreate as track
	 * info in progress.
	 */
	AudioItem gettingTrackInfoItem;
	boolean showingTrackInfo;
	Playlist playlist;

	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper only in that case.
	 */
	int themeId = -1;
	private int displayRotation = -1;

	/**
	 * True when the track resources must be expanded by the playlist manager. It picks the manager
	 * path in onCreate, lets onStop save the playlist and lets onRestart reload or re-expand it.
	 */
	private boolean playlistExpandable;

	/**
	 * These flags decide which context-menu actions are offered and which selections are acted on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = false;

	PlaybackMode sourceType = PlaybackMode.STREAM;

	/**
	 * Added to adapter positions to get playlist indexes; its default is 0.
	 */
	private int listOffset;

	/**
	 * Created on first use by showToast and reused for every later message.
	 */
	private Toast toast = null;

	/**
	 * Whether the options menu keeps the refresh item; saved with instance state.
	 */
	private boolean needRefreshAction;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection7(this);

	private CacheSyncTask3 expandTask;
	PlaylistLoadTask refreshTask;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu shows
	 * the spinner once it finds the item. Saved with instance state.
	 */
	private boolean progressActionPending;
	private Radio103605$AudioServiceReceiver audioServiceReceiver;
	private Radio103605$SetRingtoneReceiver ringtoneReceiver;
	private Radio103605$PlaylistManagerReceiver playlistManagerReceiver;

	boolean serviceBound = false;
	/**
	 * Stops onStart from binding the audio service a second time while a bind is still pending;
	 * onStop clears it together with serviceBound after unbinding.
	 */
	private boolean serviceBindRequested = false;
	AudioService audioService;

	AudioCacheService audioCacheService;
	boolean audioCacheBound;

	boolean timeHidden = false;
	/**
	 * When set, updateListView starts track 0 under the conditions it checks and then clears it;
	 * onCreate starts it at false.
	 */
	boolean playOnLoad;

	/**
	 * Created with the activity, so tasks posted to it run on the thread that created the
	 * activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * Null until the menu is built, and also when the refresh item was removed;
	 * showRefreshProgress and hideRefreshProgress check it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * These views are looked up lazily and cached; onStop drops the title and seek bar so they are
	 * found again after a restart.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView albumArtView;

	/**
	 * Content of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can read
	 * its scroll position.
	 */
	private View trackInfoView;

	int trackInfoScrollY;

	/**
	 * Shown by dialog 2 and carried across recreation in the saved bundle; an empty or null value
	 * hides its section, except the title, which gets a placeholder.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The last text given to setTrackTitle, saved with instance state and compared with no_track
	 * by the service receiver.
	 */
	String statusText;

	/**
	 * Drives the blinking of the time view through a VisibilityToggler while playback is paused.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityToggler(this));
	/**
	 * Posted to the time view one second after refreshPlaybackUi sees the service playing.
	 */
	Runnable progressRunnable = new ProgressUpdater2(this);

	// Entry points used by the broadcast receivers and helper classes of this activity.

	static String formatTime(int position)
	{
		return TimeFormatter.formatTime(position);
	}

	static void updateList(Radio103605 activity, ListView listView)
	{
		activity.updateListView(listView);
	}

	static boolean isAlbumArtEnabled()
	{
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	static boolean isCached(Radio103605 activity, String uri)
	{
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Aligns target with the service and hands it over. When the service holds a different
	 * instance of the same playlist, target takes the service's current track index and player
	 * state; a different playlist makes the method return without touching the service. With no
	 * service playlist, target goes to the service unchanged. Example: the service's list sits at
	 * index 3 and its item 3 is the service's current item, so target.setCurrentIndex(3) is called
	 * if target accepts 3.
	 */
	static void syncPlaylist(Radio103605 activity, Playlist target)
	{
		if (activity.audioService != null && target != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			if (servicePlaylist != null)
			{
				if (!servicePlaylist.isSameInstance(activity.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(target))
					{
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					// When the service's own index is unset or no longer points at its current
					// item, that item is searched in target, first as an item and then by URI; no
					// current item gives -1.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null)
						{
							index = target.indexOfItem(audioItem);
							if (index == -1)
							{
								index = target.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index target rejects, such as -1, leaves target's current index as it
					// was.
					if (target.isValidIndex(index))
					{
						target.setCurrentIndex(index);
					}
				}

				// The player state is copied even when target is the activity's own playlist
				// instance.
				target.setPlayerState(activity.audioService.getState());
			}

			// Reached whenever a service is bound, including when it had no playlist yet.
			activity.audioService.setPlaylist(target);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	static void showPlayPause(Radio103605 activity, boolean playing)
	{
		activity.updatePlayPauseButtons(playing);
	}

	static boolean isRadioPlayer()
	{
		return true;
	}

	static boolean isNowPlayingEnabled()
	{
		return true;
	}

	static AudioItem clearGettingTrackInfoItem(Radio103605 activity)
	{
		activity.gettingTrackInfoItem = null;
		return null;
	}

	static boolean isAudioCacheEnabled()
	{
		return false;
	}

	static int resetTrackInfoScrollY(Radio103605 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearInfoTask(Radio103605 activity)
	{
		activity.infoTask = null;
		return null;
	}

	static void showTrackTitle(Radio103605 activity, String title)
	{
		activity.setTrackTitle(title);
	}

	static void showTimeText(Radio103605 activity, String text)
	{
		activity.setTimeText(text);
	}

	/**
	 * Does nothing until the time view has been found, because the time is shown through that
	 * view.
	 */
	static void stopTimeBlink(Radio103605 activity)
	{
		if (activity.progressTimer != null && activity.currentTimeView != null)
		{
			activity.progressTimer.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the seek bar if it is not cached, then zeroes it and the time text.
	 */
	static void resetPosition(Radio103605 activity)
	{
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	/**
	 * Unlike stopTimeBlink, this needs no time view.
	 */
	static void startTimeBlink(Radio103605 activity)
	{
		if (activity.progressTimer != null)
		{
			activity.progressTimer.startBlinking();
		}
	}

	static void playFirstTrack(Radio103605 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearPlayOnLoad(Radio103605 activity)
	{
		activity.playOnLoad = false;
		return false;
	}

	static PlaylistLoadTask clearRefreshTask(Radio103605 activity)
	{
		activity.refreshTask = null;
		return null;
	}

	/**
	 * Builds the listening_to text for an item. With a title, any artist, album and year follow in
	 * parentheses joined by commas, and the URI is appended when the item asks for it; without a
	 * title the URI alone is used, and a null item gives an empty name. Example: title "Song",
	 * artist "A", no album, year "1999" gives "Song (A, 1999)" inside the listening_to string.
	 */
	private String buildTrackTitle(AudioItem item)
	{
		String title;
		if (item != null)
		{
			title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear)
				{
					String details = title + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
						{
							details = details + ", " + album;
						}
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasYear)
					{
						details = details + year;
					}
					title = details + ")";
				}

				// shouldShowUri is consulted only for items with a title; untitled items show the
				// URI anyway.
				if (item.shouldShowUri())
				{
					if (title.length() > 0)
					{
						title = title + " ";
					}
					title = title + item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					title = item.getUri();
				}
				else
				{
					title = "";
				}
			}
		}
		else
		{
			title = "";
		}

		return getString(R.string.listening_to, title);
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered in progressActionPending
	 * and honoured when the menu is built.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		}
		else
		{
			progressActionPending = true;
		}
	}

	/**
	 * Clears any pending request too, so a spinner hidden early does not appear later.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}

	/**
	 * Compares with isSamePlaylist, so a separate instance of the same playlist counts as this
	 * one.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only a phone type of NONE means none.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// setInflatedId(-1) passes View.NO_ID, so the inflated controls keep the id from the
		// radio_controls layout.
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(-1);

			View controls = controlStub.inflate();
			if (controls == null)
			{
				controlStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackView = (TextView) controls.findViewById(R.id.track_title);
				if (trackView != null)
				{
					try
					{
						// parseColor failures are swallowed and the title keeps its layout color.
						trackView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		// Buttons are cached and routed to this activity's onClick; updatePlayPauseButtons later
		// reuses the same fields.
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

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB color: alpha 0x7f, about half opaque, over gray 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean showTrackInfo = false;
		// Restores what onSaveInstanceState stored, under the same keys.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when info was being fetched or shown; it changes the load's maximum age to 0
			// below.
			showTrackInfo = gettingTrackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Restoring the title also sets statusText again through setTrackTitle.
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playOnLoad = false;

		// If the manager is already loading, no new load is started; a fresh start only recomputes
		// expandability, and an expansion in progress brings back the spinner.
		if (Radio103605_PlaylistManager.isLoading(this))
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio103605_track_types, R.array.Radio103605_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio103605_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103605_track_types, R.array.Radio103605_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed instead when track info was being shown or
				// fetched.
				loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// A playlist that needs no expansion is built straight from the array resources
				// and shown at once.
				playlist = new PlaylistBuilder(this).setPath("Radio103605/radio_playlist_472732_260045_103605")
						.setTrackResources(this, R.array.Radio103605_track_files, R.array.Radio103605_track_titles,
								R.array.Radio103605_track_descriptions, R.array.Radio103605_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName())
						.build();

				updateListView(listView);
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);

		AudioServiceHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for a long-pressed row. Each item's id is the adapter position and its group
	 * picks the action: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share;
	 * onContextItemSelected adds listOffset back to the id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Adapter position plus listOffset must be a valid playlist index, or the menu stays
		// empty.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone action needs telephony as well as the flag.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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

	/**
	 * Inflates the radio menu and then the default menu into the same Menu. The share item gets a
	 * provider with the current share intent only when shareMenuEnabled; the refresh item is kept
	 * only when needRefreshAction, and a pending spinner is shown once the item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending)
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
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Item ids hold adapter positions and group ids select the action. A known group whose guard
	 * is off still returns true, so the selection counts as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position = item.getItemId();
		// An id of -1 is passed on to the superclass.
		if (position == -1)
		{
			return super.onContextItemSelected(item);
		}

		position = listOffset + position;
		AudioItem selectedItem = null;

		switch (item.getGroupId())
		{
		// Preparing dialog 3 starts the fetch for the item stored here.
		case 6:
			if (playlist != null)
			{
				selectedItem = playlist.getItem(position);
				if (selectedItem != null)
				{
					selectedItem.getTrackType().isLiveStream();
					gettingTrackInfoItem = selectedItem;
					showDialog(3);
				}
			}
			break;
		case 1:
			if (ringtoneEnabled)
			{
				setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationEnabled)
			{
				setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmEnabled)
			{
				setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			if (shareEnabled)
			{
				Intent shareIntent = null;

				if (playlist != null)
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						String text = buildTrackTitle(selectedItem);

						// Falls back to naming the app when the built text is empty.
						if (text.length() == 0)
						{
							text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
						}

						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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

				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
			}
			break;

			// Download with autoplay: through the bound cache service when available, otherwise by
			// starting the cache service with a DOWNLOAD intent. Only cacheable items that are not
			// live streams qualify.
			case 11:
				if (playlist != null)
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(selectedItem.getUri(), false, true);
						}
						else
						{
							Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

							downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);

							startService(downloadIntent);
						}
					}
				}
				break;

			// Same as the group above but without autoplay.
			case 12:
				if (playlist != null)
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(selectedItem.getUri(), false, false);
						}
						else
						{
							Intent downloadIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

							downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);

							startService(downloadIntent);
						}
					}
				}
				break;

			// Cancelling needs a bound cache service; there is no intent path here.
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;

			// Deletes from the cache, through the bound service or a DELETE intent.
			case 19:
				if (playlist != null)
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteItem(selectedItem.getUri());
						}
						else
						{
							Intent deleteIntent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

							deleteIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", selectedItem.getUri());

							startService(deleteIntent);
						}
					}
				}
				break;

			// Pause and stop act only when the row is the current track of the playlist the
			// service is playing; auto-resume is turned off first.
			case 16:
				if (audioService != null && playlist != null)
				{
					Playlist audioServicePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(audioServicePlaylist) && playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());

						startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null)
				{
					Playlist audioServicePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(audioServicePlaylist) && playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());

						startService(stopIntent);
					}
				}
				break;

			// Both groups play the chosen track.
			case 14:
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			// Restarts a track. If it is the service's current track, the service releases it and,
			// with a bound cache, its cached progress goes to 0; any other track only has its
			// cache progress reset. The rows redraw only when one of these happened.
			case 18:
				if (audioService != null && playlist != null)
				{
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean restarted = false;

					if (playlist.isSamePlaylist(audioServicePlaylist) && playlist.isCurrentIndex(position))
					{
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.releaseCurrentTrack();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}

						restarted = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						restarted = true;
					}

					if (restarted)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Picks the share text: with a current service track, its now-playing text unless it reads
	 * no_track, plus the URI when the item shows it; otherwise the playlist's current item through
	 * buildTrackTitle; if still empty, the app title. Example: now-playing "Station X" with
	 * shouldShowUri true gives the listening_to text, a space and the URI.
	 */
	private Intent buildShareIntent()
	{
		String text = ""; //$NON-NLS-1$
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, name);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri())
			{
				if (text.length() > 0)
				{
					text += " ";
				}

				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = buildTrackTitle(playlist.getCurrentItem());
		}

		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	/**
	 * Items left unhandled go to ActionBarHelper, and to the superclass only if the helper also
	 * declines.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());

				startService(stopIntent);
			}
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			break;

		// Shuffle changes the mode but leaves handled false, so the item also reaches
		// ActionBarHelper and possibly the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		// Repeat items without a playlist are passed on instead of handled.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
			{
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
			{
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
			break;
		}

		if (!handled && !ActionBarHelper.handleOptionsItem(this, item))
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Needs mounted external storage, a playlist and a valid position. Live streams are refused,
	 * and so is a ringtone on a device without telephony; otherwise SetRingtoneService gets the
	 * item, asset folder and type, and its result returns as a broadcast to the ringtone receiver.
	 * The type must be one of the three RingtoneManager types, since ringtoneTypeName throws for
	 * others.
	 */
	private void setRingtoneFromItem(int position, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						serviceIntent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);

						startService(serviceIntent);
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
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the first visible row and the top pixel offset of the first child, read back by
	 * updateListView through setSelectionFromTop, plus the playlist's player state and current
	 * index. Example: row 5 first with 12 pixels scrolled off gives listIndex 5 and listTop -12.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();

		View listView = getListView().getChildAt(0);
		// With no child rows the offset is 0.
		int top = listView == null ? 0 : listView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState"); //$NON-NLS-1$
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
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
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);
		super.onPause();

		// The list position is written on every pause, so the next updateListView restores it.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Keys must match the reads in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState); //$NON-NLS-1$

		if (gettingTrackInfoItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Scroll is read live only while the info dialog shows; otherwise the key is left out and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent only when neither bound nor requested, binds the
	 * cache service on every start, and registers each receiver only when onStop has cleared it,
	 * then refreshes the controls from the service.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The default play mode is read again on every start.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent startAudioService = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this,
					AudioService.class);

			// PLAYER_TYPE 3 is the same value onClick sends with play.
			startAudioService.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(startAudioService, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Matched by the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
			IntentFilter serviceFilter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio103605$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter serviceFilter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio103605$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, serviceFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter serviceFilter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_LOADED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_SAVED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			serviceFilter.addAction("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio103605$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, serviceFilter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Does nothing unless the service plays this playlist. The title is set only when the title
	 * view is not cached, as after onStop or playTrack drop it; a position of -1 shows 0:00; a
	 * playing service schedules the progress updater after one second.
	 */
	final void refreshPlaybackUi()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentTime = audioService.getCurrentPosition();
				if (currentTime != -1)
				{
					setTimeText(TimeFormatter.formatTime(currentTime));
				}
				else
				{
					setTimeText("0:00");
				}

				if (audioService.isPlaying())
				{
					if (currentTimeView != null)
					{
						currentTimeView.postDelayed(progressRunnable, 1000L);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels expansion,
	 * unbinds both services and unregisters the receivers, nulling them so onStart registers fresh
	 * ones; the title and seek bar views are dropped and the spinner hidden.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio103605_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (expandTask != null)
		{
			expandTask.cancel(true);
			expandTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			// Cleared as well so the next onStart binds again.
			serviceBindRequested = false;
		}
		unbindService(audioCacheServiceConnection);

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	/**
	 * Cancels the info task, forgets the item and the service reference, and clears the album
	 * art's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();

		AudioService service = audioService;

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackInfoItem = null;

		audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);

			albumArtView = null;
		}
	}

	/**
	 * For an expandable playlist the manager's saved status decides: EXPANDED re-expands, SAVED
	 * reloads with a 24-hour maximum age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.onActivityRestarted();

			PlaylistStatus status = Radio103605_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE intent is sent; the same
	 * slot is set by expandPlaylist and read by the playlist receiver.
	 */
	final void savePlaylist()
	{
		Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.action.SAVE", null, this,
				Radio103605_PlaylistManager.class);

		serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103605_playlist.json");
		Radio103605_PlaylistManager.setCurrentPlaylist(playlist);

		startService(serviceIntent);
	}

	/**
	 * activeMilliSecs travels as the maximum age extra; onCreate passes 24 hours or 0 and
	 * onRestart 24 hours.
	 */
	private void loadPlaylist(long activeMilliSecs)
	{
		Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.action.LOAD", null, this,
				Radio103605_PlaylistManager.class);

		serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103605_playlist.json");
		serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", activeMilliSecs);

		startService(serviceIntent);
	}

	/**
	 * position is used both as the playlist index and as the adapter row, so the two are expected
	 * to line up.
	 */
	private void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoResume(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());

			playIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);
			startService(playIntent);

			// Dropping the cached title view makes refreshPlaybackUi set the title again.
			trackTitleView = null;
			// If not yet bound, the play intent is also used to bind.
			if (!serviceBound)
			{
				serviceBindRequested = true;
				bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Builds a playlist with path and modes but no track resources, puts it in the manager's
	 * static slot and sends EXPAND with the resource ids, file name and save-after flag; the
	 * spinner shows until the EXPANDED broadcast or an ERROR_EXPANDING status. A null build shows
	 * a toast and rebinds the list.
	 */
	final void expandPlaylist()
	{
		Intent serviceIntent = new Intent("net.mivorio.dev260045.app472732.Radio103605.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio103605_PlaylistManager.class);

		Playlist pl = new PlaylistBuilder(this).setPath("Radio103605/radio_playlist_472732_260045_103605")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();

		if (pl != null)
		{
			Radio103605_PlaylistManager.setCurrentPlaylist(pl);

			serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103605_track_files);
			serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103605_track_titles);
			serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103605_track_descriptions);
			serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103605_track_types);
			serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103605_playlist.json");

			serviceIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(serviceIntent);

			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	final PlaylistMode getPlaylistMode()
	{
		// The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
		String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException for an unknown saved name.
		PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
		// Example: with nothing saved and a playlist present, its own mode is returned; with
		// neither playlist nor service, SEQUENTIAL.
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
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

	/**
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message)
	{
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
	 * Applies the mode to the activity's playlist and to the service's, then persists it under
	 * PLAYLIST_MODE, which getPlaylistMode reads first. A toast appears only when a message is
	 * given; the menu path passes null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}

		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Sets repeat mode on the service itself and on the activity's playlist, then persists it
	 * under REPEAT_MODE, which the repeat toggle in onClick reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int trackPosition = listOffset + position;
		// Negative track positions are ignored.
		if (trackPosition >= 0)
		{
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The first call creates the adapter with the radio row layout; later calls swap in the
	 * current playlist. The saved scroll is then restored, and with playOnLoad set, track 0 starts
	 * if the service is paused, or stopped on another playlist.
	 */
	private void updateListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103605));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			if (playOnLoad && playlist != null && audioService != null)
			{
				boolean currentItemMatches = playlist.isSamePlaylist(audioService.getPlaylist());

				// Example: service stopped on another playlist starts track 0; stopped on this
				// same playlist does not.
				if (audioService.isPaused() || (audioService.isStopped() && !currentItemMatches))
				{
					playTrack(0);
				}

				// Cleared only when both playlist and service exist.
				playOnLoad = false;
			}
		}
	}

	/**
	 * Pause shows only when playing is true and the service plays this playlist; otherwise play
	 * shows. Example: playing another list gives the play button here.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean sameTracks = playing && isPlayingThisPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (sameTracks)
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
			if (sameTracks)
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
	 * Play hands the activity's playlist to the service and starts at its current index, 0 without
	 * a playlist. Prev and next go to the service when it plays this playlist; otherwise they move
	 * the local index and redraw the rows.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());

					playIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					playIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);

					startService(playIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());

					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());

					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingThisPlaylist())
				{
					Intent prevIntent = new Intent(audioService.getRewindAction(), null, this,
							audioService.getClass());

					startService(prevIntent);
				}
				else if (playlist != null)
				{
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
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, this,
							audioService.getClass());

					startService(nextIntent);
				}
				else if (playlist != null)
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
				// Toggles against the effective mode from getPlaylistMode, so a mode never saved
				// still flips.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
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
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
				RepeatMode repeatMode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
				// Cycle: OFF to ONE_TRACK to ALL_TRACKS to OFF, with a toast at each step.
				switch (repeatMode)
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * Looks up the time view on first use; without one in the layout nothing is shown.
	 */
	private void setTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is stored even when no title view exists, so the text survives in saved state.
	 */
	private void setTrackTitle(String title)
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
	 * Throws IllegalArgumentException for anything but the three types.
	 */
	private String ringtoneTypeName(int type)
	{
		String typeText = ""; //$NON-NLS-1$

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeText = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeText = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeText = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeText;
	}

	/**
	 * Dialog 0 is the about dialog, 2 is track info whose inflated view is kept in trackInfoView,
	 * and 3 is an indeterminate progress dialog whose cancel goes to CancelLoadListener. Each id
	 * is created once and then onPrepareDialog runs every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDialogFlagListener(this))
					.setOnCancelListener(new CancelDialogFlagListener(this)).create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelLoadListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * For dialog 2, fills the info view from the trackInfo fields; each optional section hides its
	 * heading, separator and text when empty, and the title falls back to track_has_no_title. For
	 * dialog 3, starts fetching info for gettingTrackInfoItem, anew on every showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHead = trackInfoView.findViewById(R.id.artist_heading);
				View artistSep = trackInfoView.findViewById(R.id.artist_line);

				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHead != null)
					{
						artistHead.setVisibility(View.VISIBLE);
					}
					if (artistSep != null)
					{
						artistSep.setVisibility(View.VISIBLE);
					}
					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHead != null)
					{
						artistHead.setVisibility(View.GONE);
					}
					if (artistSep != null)
					{
						artistSep.setVisibility(View.GONE);
					}
					if (artistView != null)
					{
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHead = trackInfoView.findViewById(R.id.album_heading);
				View albumSep = trackInfoView.findViewById(R.id.album_line);

				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHead != null)
					{
						albumHead.setVisibility(View.VISIBLE);
					}
					if (albumSep != null)
					{
						albumSep.setVisibility(View.VISIBLE);
					}
					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHead != null)
					{
						albumHead.setVisibility(View.GONE);
					}
					if (albumSep != null)
					{
						albumSep.setVisibility(View.GONE);
					}
					if (albumView != null)
					{
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHead = trackInfoView.findViewById(R.id.year_heading);
				View yearSep = trackInfoView.findViewById(R.id.year_line);

				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHead != null)
					{
						yearHead.setVisibility(View.VISIBLE);
					}
					if (yearSep != null)
					{
						yearSep.setVisibility(View.VISIBLE);
					}
					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHead != null)
					{
						yearHead.setVisibility(View.GONE);
					}
					if (yearSep != null)
					{
						yearSep.setVisibility(View.GONE);
					}
					if (yearView != null)
					{
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastSep = trackInfoView.findViewById(R.id.shoutcast_line);

				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHead != null)
					{
						shoutcastHead.setVisibility(View.VISIBLE);
					}
					if (shoutcastSep != null)
					{
						shoutcastSep.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHead != null)
					{
						shoutcastHead.setVisibility(View.GONE);
					}
					if (shoutcastSep != null)
					{
						shoutcastSep.setVisibility(View.GONE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
				View descriptionSep = trackInfoView.findViewById(R.id.description_line);

				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHead != null)
					{
						descriptionHead.setVisibility(View.VISIBLE);
					}
					if (descriptionSep != null)
					{
						descriptionSep.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posting defers ScrollToTask until the view has processed the new
							// text.
							scrollView.post(new ScrollToTask(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHead != null)
					{
						descriptionHead.setVisibility(View.GONE);
					}
					if (descriptionSep != null)
					{
						descriptionSep.setVisibility(View.GONE);
					}
					if (descriptionView != null)
					{
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem item = gettingTrackInfoItem;
			if (item != null)
			{
				// Live streams read metadata from the stream URI; other items use an asset
				// descriptor or file info.
				if (item.getTrackType().isLiveStream())
				{
					gettingTrackInfoItem = item;

					StreamInfoHandler streamHandler = new StreamInfoHandler(this, item);
					StreamMetadataTask remoteTask = new StreamMetadataTask(streamHandler);
					infoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				}
				else
				{
					gettingTrackInfoItem = item;

					TrackInfoHandler trackHandler = new TrackInfoHandler(this, item);
					if (item.isAsset())
					{
						MetadataLoader loader = new MetadataLoader(trackHandler);
						infoTask = loader;

						try
						{
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getAssetFolder() : null;
							// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
							// or empty folder opens "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri; //$NON-NLS-1$
							AssetFileDescriptor afd = getAssets().openFd(path);
							loader.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							// Failing to open the asset clears the task and item and posts
							// ResetDisplayTask with the item.
							e.printStackTrace();
							infoTask = null;
							gettingTrackInfoItem = null;

							if (handler != null)
							{
								handler.post(new ResetDisplayTask(this, item));
							}
						}
					}
					else
					{
						FileInfoTask fileTask = new FileInfoTask(trackHandler);
						infoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				// With no item to fetch, TrackInfoErrorTask is posted instead.
				handler.post(new TrackInfoErrorTask(this));
			}
		}
	}
}
