/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives an AudioService
 * that it starts with intents and binds through audioConnection. The playlist is built straight
 * from resource arrays or, when expandable, comes from Radio103601_PlaylistManager. That manager
 * is started with LOAD, EXPAND or SAVE intents, replies through broadcasts to the playlist manager
 * receiver, and shares the playlist through its static current playlist. Player state, position
 * and now-playing text arrive as broadcasts that the audio receiver applies through helpers here.
 * onStart binds both services and registers three receivers, and onStop reverses this, so those
 * callbacks only run while the activity is started. Shuffle and repeat modes persist in a shared
 * preferences file, and list scroll position persists in the activity's own preferences.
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

public class Radio103601 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;

    /**
     * -1 means no theme has been resolved yet; onCreate fills it in from ActionBarHelper and later
     * calls reuse it.
     */
    int actionBarStyle = -1;
	Playlist playlist;
	boolean timeHidden;
	/**
	 * onStart binds the audio service only while both flags are false, and sets binding first so
	 * that a pending connection is not bound twice. onStop clears both, but only when bound is
	 * set.
	 */
	boolean bound = false;
    private boolean binding = false;

    /**
     * Last text given to setTrackTitle, kept even when the view is missing. It is saved in the
     * instance state, and the receivers compare it with the no-track string.
     */
    String statusText;
	TextView timeCurrentView;
	private View trackInfoView;
	/**
	 * Track info texts that are saved and restored with the instance state and shown by
	 * onPrepareDialog, where a null or empty one hides its row.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog's scroll view; it is saved only while that dialog is
	 * showing and otherwise restored as 0.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;

    SeekBar seekBar;
	private TextView trackTitleView;

	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	/**
	 * While false, the context menu leaves out these sound entries and onContextItemSelected
	 * ignores their groups.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * shareEnabled gates the context menu's share entry; shareAvailable decides whether the
	 * options menu keeps its share action.
	 */
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;

	private ImageView frostingView;
    /**
     * ListView state saved in onSaveInstanceState and read back in onRestoreInstanceState;
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    
    private ImageButton playButton, pauseButton, stopButton;
    private Toast toast = null;
    
	/**
	 * Replaced in each onStart by PodcastPreferences.getDefaultPlayMode.
	 */
	PlaybackMode playbackMode = PlaybackMode.STREAM;
	
    // Event listeners
    private Radio103601$AudioServiceReceiver audioServiceReceiver;
    private Radio103601$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio103601$SetRingtoneReceiver setRingtoneReceiver;
    PlaylistLoadTask playlistLoadTask;
    /**
     * True when the track resources must be expanded through the playlist manager. It decides
     * between loading and building in onCreate, re-checking in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private PendingLoadTask pendingLoadTask;

    /**
     * refreshItem is the menu's refresh entry, or null when there is no menu yet or the entry was
     * removed. startProgressWhenReady records a spinner request made before the item existed, so
     * onCreateOptionsMenu can still show it.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh entry; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
    
	/**
	 * When set, the next bindList that finds the service starts track 0 as described there;
	 * onCreate starts it off as false.
	 */
	boolean pendingRestore;
	boolean cacheBound = false;

    /**
     * Lets onPrepareDialog post error and clear work to run after dialog preparation returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then or when no display is returned.
     */
    private int rotation = -1;
    
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);

	// Audio cache service
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

	/**
	 * Drives the blinking of the time display through startTimeBlink and stopTimeBlink.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressCallback(this));

	/**
	 * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new Radio103601PositionUpdater(this);

	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indexes in onListItemClick and both context menu
	 * methods.
	 */
	private int listOffset;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so code here tests
	 * it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	TrackInfoTask trackInfoTask;
	AudioItem trackInfoItem;
    
    public Radio103601() {
    	super();
    }

    /**
     * The list adapter is created once and after that only given the new playlist, so the list
     * keeps its adapter across reloads.
     */
    void bindList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103601));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position written by saveListPosition; missing keys give index 0
			// with offset 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

            // A pending restore starts track 0 when the service is stopped, or when it is paused
            // on a different playlist; a playing service is left alone. The flag is cleared only
            // once the service is bound, so a call made before the connection tries again later.
            if (pendingRestore && playlist != null) {
                if (audioService != null) {
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()) {
                        playTrack(0);
                    } else if (audioService.isPaused()) {
                        if (!sameList) {
                            playTrack(0);
                        }
                    }
                    pendingRestore = false;
                }
            }
		}
    }
    
    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it; null or empty messages are ignored.
     */
    private void showToast(String msg) {
    	if (msg != null && msg.length() > 0) {
	    	if (toast == null) {
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	    	if (toast != null) {
		    	toast.setText(msg);
		    	toast.show();
	    	}
    	}
    }
    
    /**
     * The mode is applied to the activity's playlist and to the service's playlist, which can be a
     * different instance, and is then persisted for getPlaylistMode.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    	}
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

		// commit writes synchronously, so getPlaylistMode reads the new value straight away.
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
        	showToast(msg);
    	}
    }

    /**
     * The service receives the repeat mode through its own setter, and the saved REPEAT_MODE is
     * what the repeat toggle in onClick steps on from.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
    	if (msg != null && msg.length() > 0) {
    		showToast(msg);
    	}
    }
    
    void updatePlayButtons(boolean playing) {
        // The pause button is shown only when playing is true and the service is on this playlist.
        // For example, a service playing another playlist leaves the play button visible here.
        final boolean ourList = playing && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (ourList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (ourList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether a cached copy of the given URI exists.
     */
    boolean isCached(String uri) {
        // False whenever the cache service is unbound or the uri is null or empty, even if a
        // cached file exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * The adapter must already be set, because the item is read from it at the same position that
     * is used as the playlist index.
     */
    private void playTrack(int position) {
		if (playlist != null) playlist.setCurrentIndex(position);

		Object o = getListAdapter().getItem(position);
        AudioItem item = (AudioItem) o;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                // Auto-resume is turned off before the play intent is sent, and TRACK_INDEX tells
                // the service which entry to start.
                audioService.notifyPlaylistChanged();
                audioService.setAutoResume(false);

                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", position);

                startService(startIntent);

				// Clearing the cached view makes the next updatePlaybackUi set the title from the
				// service, since it only does so while this is null.
				trackTitleView = null;

                // Unbound, the same intent is bound and the UI refresh waits for the connection;
                // bound, the UI refreshes at once.
                if (!bound) {
                    binding = true;
                    bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                	updatePlaybackUi();
                }
            }
        }
   }

	void setTimeText(String text) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
	}
    
    /**
     * Gives newList to the service while keeping it on the track that is playing. Nothing happens
     * while the service is unbound or newList is null.
     */
    void syncPlayerPlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
	    	Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds another playlist object, the current index is re-derived
                // for the new list. When it holds this activity's current instance, only the
                // player state is copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A different playlist stays in the service untouched, and this method returns
                    // without handing over newList.
                    if (!servicePlaylist.isSamePlaylist(newList)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept while it still points at the current item;
                    // otherwise the item is found in newList by identity, then by uri. For
                    // example, if the playing track is entry 3 of the old list and entry 5 of the
                    // new one, index becomes 5.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the track that is playing now in the new list
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            index = newList.indexOfItem(nowPlaying);
                            if (index == -1) {
                                index = newList.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newList's current index as it was.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
		    	// The state is copied only when the service already had a playlist; a service with
		    	// none just receives newList below.
		    	newList.setPlayerState(audioService.getState());
	    	}
	    	audioService.setPlaylist(newList);
            audioService.notifyPlaylistChanged();
        }
    }
    
    /**
     * Maps the sound type codes passed to setRingtone (1, 2 and 4) to labels; any other code
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
    	switch (type) {
    		case 1:
    			return getString(R.string.ringtone);
    		case 2:
    			return getString(R.string.notification_sound);
    		case 4:
    			return getString(R.string.alarm_sound);
    	}
    	throw new IllegalArgumentException("Invalid type: " + type);

    }
    
   void setTrackTitle(String title) {
    	statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    void stopTimeBlink() {
       // The blink stops only after timeCurrentView has been looked up, for example through
       // setTimeText. Before that the call does nothing.
       if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stopBlinking();
            
            // The time view is made visible again so that stopping in mid-blink cannot leave it
            // hidden.
            timeCurrentView.setVisibility(View.VISIBLE);
       }
    }
    
   /**
    * Looks the seek bar up if needed, which lets later position broadcasts move it.
    */
   void resetProgress() {
       if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
       if (seekBar != null) seekBar.setProgress(0);
    	setTimeText("0:00");
    }
    
    void startTimeBlink() {
        if (progressTimer != null) progressTimer.startBlinking();
    }
    
    /**
     * maxAge is in milliseconds; onCreate passes 0 or one day (86,400,000 ms). The manager replies
     * with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
    	Intent expandIntent = new Intent("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.action.LOAD", null, this, Radio103601_PlaylistManager.class);
		expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103601_playlist.json");
		expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);		// Pass explicit zero value to force load
		startService(expandIntent);
    }

    /**
     * Without the menu item the request is only recorded, and onCreateOptionsMenu shows it once
     * the item exists.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // Start the progress once the action item exists
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any recorded request, so a spinner isn't shown later for work that has ended.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
   /**
    * Builds a fresh playlist shell with the saved shuffle mode and repeat off, publishes it to the
    * manager and asks the manager to fill it from the four resource arrays.
    */
   final void expandPlaylist() {
	    Context context = getApplicationContext();
	    Intent expandIntent = new Intent("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.action.EXPAND", null, context, Radio103601_PlaylistManager.class);
	    Playlist pl = new PlaylistBuilder(this).setPath("Radio103601/radio_playlist_472732_260045_103601")
				    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
		    		.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(getClass().getName())
	    	        .build();

        if (pl != null) {
	    	// The playlist is published before the intent starts, so the manager expands this
	    	// instance and gives it back to the receiver through getCurrentPlaylist.
	    	Radio103601_PlaylistManager.setCurrentPlaylist(pl);

			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103601_track_files);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103601_track_titles);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103601_track_descriptions);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103601_track_types);
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103601_playlist.json");
			expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

	    	startService(expandIntent);
            showRefreshing();
    	} else {
            // If no playlist can be built, the list is bound to whatever playlist the activity
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
   }
    
    /**
     * Returns the playlist mode that setPlaylistMode saved, else the playlist's or the service's.
     */
    final PlaylistMode getPlaylistMode()
    {
    	// The saved preference wins, then the activity's playlist, then the service, then
    	// SEQUENTIAL. A saved name that is not a PlaylistMode constant makes valueOf throw.
    	String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
    	PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getPlaylistMode();
    		} else if (audioService != null) {
    			mode = audioService.getPlaylistMode();
    		} else mode = PlaylistMode.SEQUENTIAL;
    	}
    	return mode;
    }

    /**
     * Compares with isSamePlaylist rather than by instance, so a reloaded copy of the same
     * playlist still counts as this playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Stores the list scroll position and the playlist's player state.
     */
    private void saveListPosition() {
        // Stored under listIndex and listTop for bindList, along with the playlist's state name
        // and current index when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View first = getListView().getChildAt(0);
        // top is the first visible row's pixel offset, which is 0 when no rows are laid out.
        int top = first == null ? 0 : first.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        return (tm == null) || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from the service's current track when it has one, otherwise from the
     * playlist's current item, and otherwise falls back to the app title.
     */
    private Intent buildShareIntent() {
    	String nowPlayingText = "";
		// The service's text is skipped when it is the no-track message; the uri is appended only
		// when the item asks for it.
		if (audioService != null && audioService.hasCurrentTrack()) {
	        String text = audioService.getNowPlayingText();
	        if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
	        	nowPlayingText = getString(R.string.listening_to, text);
	        }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUri()) {
                if (nowPlayingText.length() > 0) nowPlayingText += " ";
                nowPlayingText += item.getUri();
            }
		} else if (playlist != null) {
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != -1) {
            	AudioItem current = playlist.getCurrentItem();
                nowPlayingText = buildNowPlayingText(current);
            }
		}
		
        // The null check is for the text from buildNowPlayingText.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
        	nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarStyle));
        }

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return intent;
    }

	/**
	 * Title first, then a bracketed list of the non-empty artist, album and year. For example,
	 * title Song, artist A, no album and year 1999 give Song (A, 1999). Without a title only the
	 * uri is used. The result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
    		if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = item.getArtist();
				boolean hasArtist = artist != null && artist.length() > 0;
				String album = item.getAlbum();
				boolean hasAlbum = album != null && album.length() > 0;
				String year = item.getYear();
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
			        nowPlayingText += " (";
			        if (hasArtist) {
			            nowPlayingText += artist;
			            if (hasAlbum) nowPlayingText += ", " + album;
			            if (hasYear) nowPlayingText += ", " + year;
			        } else if (hasAlbum) {
			            nowPlayingText += album;
			            if (hasYear) nowPlayingText += ", " + year;
			        } else if (hasYear) {
			        	nowPlayingText += year;
			        }
			        nowPlayingText += ")";
			    }
			    if (item.shouldShowUri()) {
			    	if (nowPlayingText.length() > 0) {
			    		nowPlayingText += " ";
			    	}
			    	nowPlayingText += item.getUri();
			    }
			} else {
    			// An item with no title falls back to its uri, or to an empty text when that is
    			// also empty.
    			String url = item.getUri();
    			nowPlayingText = url != null && url.length() > 0 ? item.getUri() : "";
			}
		}

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Does nothing unless the service is bound and playing this playlist.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only after the cached view was cleared by playTrack or onStop,
                // so newer title broadcasts aren't overwritten here.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                // A position of -1 from the service is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.formatTime(position));
                } else {
                    setTimeText("0:00");
                }
                // setTimeText has just looked up the time view, so the updater is posted only when
                // that view exists in the layout.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

   /**
    * Publishes this playlist before starting the SAVE intent so the manager writes this instance
    * to the JSON file.
    */
   final void savePlaylist() {
	    Intent saveIntent = new Intent("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.action.SAVE", null, this, Radio103601_PlaylistManager.class);
	    saveIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103601_playlist.json");

	    Radio103601_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(saveIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
    };
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands over the activity's playlist and starts at its current index, or at 0
            // when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, previous and next go to the service;
                // otherwise they only move the playlist's cursor and redraw, and nothing plays.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL is switched to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    mode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
                // The modes cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with nothing saved
                // the first tap gives ONE_TRACK. A saved name that is not a RepeatMode constant
                // makes valueOf throw.
                RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean processed;
        int itemId = item.getItemId();
        // Entries are added with the list position as their item id, so -1 means the item did not
        // come from that menu and is passed on to super.
        if (itemId != -1) {
            // The item id is the list position; listOffset maps it into the playlist
            final int position = listOffset + itemId;

            // The group id selects the action. The sound groups pass the type codes 1, 2 and 4
            // used by getTypeLabel.
            switch (item.getGroupId()) {
            	case 1: // Ringtone
            		if (ringtoneEnabled) {
    	        		setRingtone(position, 1);
    	        	}
            		break;
            	case 2: // Notification sound
            		if (notificationEnabled) {
    	    			setRingtone(position, 2);
    	        	}
            		break;
            	case 3: // Alarm sound
            		if (alarmEnabled) {
    	        		setRingtone(position, 4);
    	        	}
    	    		break;
            	case 4: // Share
            		if (shareEnabled) {
    	        		// The shared text falls back to the app title only if the built text is
    	        		// empty.
    	        		Intent intent = null;
                		if (playlist != null) {
                            AudioItem audio = playlist.getItem(position);
                            if (audio != null) {
                                String text = buildNowPlayingText(audio);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarStyle));
                                }
    	                    	intent = new Intent(Intent.ACTION_SEND);
    	                    	intent.setType("text/plain");
    	                    	intent.putExtra(Intent.EXTRA_TEXT, text);
    	            		} else {
    	            			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    	            		}
    	            	} else {
    	                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	            	}
    	            	if (intent != null) {
    	            		startActivity(intent);
    	            	}
    	        	}
            		break;

                case 6: { // Track info
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            audio.getTrackType().isLiveStream();
                            trackInfoItem = audio;
                            // The dialog's onPrepareDialog reads trackInfoItem to choose and start
                            // the lookup task.
                            showDialog(ID_GETTING_INFO_DIALOG);
                        }
                    }
                } break;

                // Caching uses the bound cache service directly when there is one, otherwise a
                // DOWNLOAD intent to start it; cache-and-play passes the autoplay flag set. Live
                // streams and items that aren't cacheable are skipped.
                case 11: { // Cache and play
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null && audio.isCacheable() && !audio.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audio.getUri());
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                } break;

                case 12: { // Cache
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null && audio.isCacheable() && !audio.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audio.getUri());
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                } break;

                // Cancelling needs a bound cache service; without one this does nothing.
                case 13: { // Cancel caching
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            audioCacheService.cancelDownload(audio.getUri());
                        }
                    }
                } break;

                // Play and Resume both go through playTrack, which starts the service at this
                // position.
                case 14: // Play
                    playTrack(position);
                    break;

                case 15: // Resume
                	playTrack(position);
                    break;

                // Pause and Stop act only when this position is the current track of the playlist
                // the service is on.
                case 16: { // Pause
                    if (audioService != null && playlist != null) {
                        boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (currentTrack) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                } break;

                case 17: { // Stop
                    if (audioService != null && playlist != null) {
                        boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (currentTrack) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                } break;

                case 18: { // Purge
                    if (audioService != null && playlist != null) {
                        boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        boolean updated = false;

                        // On the current track the service first releases it; in either case the
                        // cache progress of that uri goes back to 0 when the cache service is
                        // bound, and the list is redrawn only if something changed.
                        if (currentTrack) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } break;

                case 19: { // Uncache
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audio.getUri());
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audio.getUri());
                                startService(intent);
                            }
                        }
                    }
                } break;

    	        // Unknown groups return super's result directly, without setting processed.
    	        default: {
                    return super.onContextItemSelected(item);
    	        }
            }
            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.audio_list );
        
        // The controls stub is inflated with the radio controls layout; if that yields no view,
        // the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
        	controls.setLayoutResource(R.layout.radio_controls);
        	controls.setInflatedId(View.NO_ID);
        	View view = controls.inflate();
            if (view == null) {
            	controls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color that fails to parse is ignored and leaves the layout's own title
                    // color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The theme is resolved only once, while the field still holds -1.
        if (actionBarStyle == -1) {
        	actionBarStyle = ActionBarHelper.getThemeId(this);
        }
	    ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, actionBarStyle);
		}

        ListView list = getListView();
        // The long-press menu on the list is built by onCreateContextMenu.
        registerForContextMenu(list);
       
        // Set the frosting color
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
                frosting.setBackgroundColor(0x7F333333);
        }
        	
        // Get state from previous version of the activity
        if (savedInstanceState != null) {
	        // Restores the values written by onSaveInstanceState, including the spinner and
	        // refresh flags, so the menu looks the same after recreation.
	        showingTrackInfo = savedInstanceState.getBoolean(SAVED_STATE_SHOWING_TRACKINFO);
	        trackInfoItem = savedInstanceState.getParcelable(SAVED_STATE_GETTING_TRACKINFO_ITEM);
		
	        trackInfoTitle = savedInstanceState.getString(SAVED_STATE_TRACKINFO_TITLE);
	        trackInfoAlbum = savedInstanceState.getString(SAVED_STATE_TRACKINFO_ALBUM);
	        trackInfoArtist = savedInstanceState.getString(SAVED_STATE_TRACKINFO_ARTIST);
	        trackInfoYear = savedInstanceState.getString(SAVED_STATE_TRACKINFO_YEAR);
	        trackInfoShoutcast = savedInstanceState.getString(SAVED_STATE_TRACKINFO_SHOUTCAST);
	        trackInfoDescription = savedInstanceState.getString(SAVED_STATE_TRACKINFO_DESCRIPTION);
	        trackInfoScrollY = savedInstanceState.getInt(SAVED_STATE_TRACKINFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(SAVED_STATE_STATUS_TEXT);
            if (statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(SAVED_STATE_PROGRESS_ACTION);
			needRefreshAction = savedInstanceState.getBoolean(SAVED_STATE_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(SAVED_STATE_EXPANDABLE_FLAG);
        }

        pendingRestore = false;

        // Get the playlist
        if (!Radio103601_PlaylistManager.isLoadingOrExpanding(this)) {
            // With the manager idle, an expandable playlist is loaded through the manager; a plain
            // one is built from the resource arrays and bound at once.
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio103601_track_types,
                    R.array.Radio103601_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Force a fresh load while track info is being shown or fetched
                long period = (showingTrackInfo || trackInfoItem != null) ? 0L : 24 * 60 * 60 * 1000L;
                // Otherwise a saved playlist up to one day old is accepted (24*60*60*1000 =
                // 86,400,000 ms).
                loadPlaylist(period);
            } else {
                playlist = new PlaylistBuilder(this).setPath("Radio103601/radio_playlist_472732_260045_103601")
				    .setTrackResources(this, R.array.Radio103601_track_files, R.array.Radio103601_track_titles, R.array.Radio103601_track_descriptions, R.array.Radio103601_track_types)
			        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
				    .setOwnerClassName(getClass().getName())
				    .build();

                bindList(list);
            }
        } else {
            // While the manager is busy, its broadcast binds the list later. A fresh launch works
            // out expandability again, while a recreation keeps the restored flags.
            if (savedInstanceState == null) {
            	playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio103601_track_types,
                        R.array.Radio103601_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio103601_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
        AudioServiceHelper.initialize(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
    }

	/**
	 * Only valid playlist positions get a menu. Item ids are list positions, and
	 * onContextItemSelected adds listOffset back.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
            	menu.setHeaderTitle(item.getTitle());
                
                // Track info is offered only when the entry has an item; the other entries follow
                // their enable flags.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
            
            // Ringtone option needs telephony
            if (ringtoneEnabled && hasTelephony()) {
	            // Ringtone also needs telephony, which setRingtone checks again.
	            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
	            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		}
        }
    }
	
    /**
     * Needs external storage mounted. No playlist, an invalid index, a live stream, or a ringtone
     * without telephony each give a toast instead; otherwise SetRingtoneService receives the item,
     * asset folder and type, and its result comes back as a broadcast.
     */
    private void setRingtone(final int position, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// SD card found
			if (playlist != null) {
	    		final AudioItem audio = playlist.isValidIndex(position) ? playlist.getItem(position) : (AudioItem) null;
	    		if (audio != null) {
	    			// Live streams can't be set as ringtones
	    			if (audio.getTrackType().isLiveStream()) {
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
	    			} else {
		    			if (!hasTelephony() && type == 1) {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
					    	intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", audio);
                            intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
					    	intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
					    	startService(intent);
		    			}
	    			}
	    		} else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
		} else {
			// No SD card found
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Ids used with showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int ID_GETTING_INFO_DIALOG = 3;
	private static final int ID_FAKE_DIALOG = 0;
	private static final int ID_TRACK_INFO_DIALOG = 2;
    
    /**
     * The managed dialog calls this once per id and onPrepareDialog on every show, which is why
     * the inflated view is kept in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
			case ID_FAKE_DIALOG: {
				dialog = DialogFactory.createAboutDialog(this);
			} break;
        	case ID_TRACK_INFO_DIALOG: {
        		LayoutInflater factory = LayoutInflater.from(this);
	            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok,
	                    new TrackInfoOkListener2(this)
	                )
	                .setOnCancelListener(new TrackInfoCancelListener2(this))
	                .create(); 
        	} break;
        	// Cancelling the progress dialog goes to ProgressCancelListener2.
        	case ID_GETTING_INFO_DIALOG: {
	            ProgressDialog dlg = new ProgressDialog(this);
	            dialog = dlg;
	            dlg.setMessage(getString(R.string.getting_track_info));
	            dlg.setIndeterminate(true);
	            dlg.setOnCancelListener(new ProgressCancelListener2(this));        	
        	} break;
        	default: {
        		dialog = super.onCreateDialog(id);
        	} break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
       	inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it holds the text of that moment.
		if (shareAvailable) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
  		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before the menu existed is shown as soon as the refresh item is
		// found.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();
        
        AudioService player = audioService;

        // The track info task is cancelled and the service reference dropped, so later callbacks
        // find no item and no service.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int playlistPosition = position + listOffset;
    	// Only non-negative playlist positions start playback.
    	if (playlistPosition > -1) {
    		playTrack(playlistPosition);
        }
        super.onListItemClick(l, v, position, id);       
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		PlaylistMode mode;

		switch(item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
            } break;

			// The scroll position is saved first so bindList can restore it after the expansion
			// finishes.
			case R.id.refresh: {
				Radio103601.this.saveListPosition();
				expandPlaylist();
				processed = true;
			} break;
        
            case R.id.share: {
                startActivity(buildShareIntent());
                processed = true;
            } break;
        
       	    // The shuffle items leave processed false, so the item is still offered to
       	    // ActionBarHelper and super.
       	    case R.id.shuffle_mode_on: {
              	mode = PlaylistMode.SHUFFLE;
              	setPlaylistMode(mode, null);
            } break;

            case R.id.shuffle_mode_off: {
             	mode = PlaylistMode.SEQUENTIAL;
             	setPlaylistMode(mode, null);
            } break;

            // The repeat items act only when a playlist exists.
            case R.id.repeat_mode_off: {
            		if (playlist != null) {
	                   	RepeatMode repeatMode = RepeatMode.OFF;
	    				setRepeatMode(repeatMode, null);
	                   	processed = true;
        			}
                }break;
            	
            case R.id.repeat_mode_single: {
            		if (playlist != null) {
	                   	RepeatMode repeatMode = RepeatMode.ONE_TRACK;
	    				setRepeatMode(repeatMode, null);
	                   	processed = true;
            		}
                }break;
            	
            case R.id.repeat_mode_all: {
                   	if (playlist != null) {
                        RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, null);
	                   	processed = true;
        			}
                }break;
            	
            // Always shows the no-current-track toast.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
            } break;
		}
		
		// Unhandled items go to ActionBarHelper first, then to super.
		return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);

        super.onPause();

		// Saves the scroll position and playlist state each time the activity leaves the
		// foreground.
		saveListPosition();

        retainingInstance = false;
    }
    
    /**
     * For the track info dialog, each empty field hides its heading, line and text together. For
     * the getting-info dialog, a task is chosen by source. Live streams use StreamMetadataTask, assets
     * use MetadataLoader on an asset descriptor, and anything else uses FileInfoTask on the uri.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == ID_TRACK_INFO_DIALOG) {
            // The fields are filled only while showingTrackInfo is set, using texts stored earlier
            // in the trackInfo fields.
            if (showingTrackInfo) {
	            if (trackInfoView != null) {
	                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
	                if (titleText != null) {
	                    String trackTitle = trackInfoTitle;
	                    if (trackTitle != null && trackTitle.length() > 0) {
	                    	titleText.setText(trackTitle);
	                    } else {
	                    	titleText.setText(getString(R.string.track_has_no_title));
	                    }
	                }

	                // Hide empty fields along with their headings and lines
	                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	                View artistLine = trackInfoView.findViewById(R.id.artist_line);
	                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
	                String trackArtist = trackInfoArtist;
	                if (trackArtist != null && trackArtist.length() > 0) {
	                	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
	                	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
	                	if (artistText != null) {
	                    	artistText.setText(trackArtist);
		                	artistText.setVisibility(View.VISIBLE);
		                }
	                } else {
	                	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
	                	if (artistLine != null) artistLine.setVisibility(View.GONE);
	                	if (artistText != null) artistText.setVisibility(View.GONE);
	                }
	                
	                // Same for album
	                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	                View albumLine = trackInfoView.findViewById(R.id.album_line);
	                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
	                String trackAlbum = trackInfoAlbum;
	                if (trackAlbum != null && trackAlbum.length() > 0) {
	                	if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
	                	if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
	                	if (albumText != null) {
			                albumText.setText(trackAlbum);
	                    	albumText.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                	if (albumHeading != null) albumHeading.setVisibility(View.GONE);
	                	if (albumLine != null) albumLine.setVisibility(View.GONE);
	                	if (albumText != null) albumText.setVisibility(View.GONE);
	                }
	                
	                // And year
	                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	                View yearLine = trackInfoView.findViewById(R.id.year_line);
	                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
	                String trackYear = trackInfoYear;
	                if (trackYear != null && trackYear.length() > 0) {
	                	if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
	                	if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
	                	if (yearText != null) {
	                    	yearText.setText(trackYear);
		                	yearText.setVisibility(View.VISIBLE);
		                }
	                } else {
	                	if (yearHeading != null) yearHeading.setVisibility(View.GONE);
	                	if (yearLine != null) yearLine.setVisibility(View.GONE);
	                	if (yearText != null) yearText.setVisibility(View.GONE);
	                }
	                
	                // And shoutcast info
	                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	                String trackShoutcast = trackInfoShoutcast;
	                if (trackShoutcast != null && trackShoutcast.length() > 0) {
	                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
	                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
	                	if (shoutcastText != null) {
	                    	shoutcastText.setText(trackShoutcast);
		                	shoutcastText.setVisibility(View.VISIBLE);
		                }
	                } else {
	                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
	                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
	                	if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
	                }
	                
	                // And description
	                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
	                String trackDescription = trackInfoDescription;
	                if (trackDescription != null && trackDescription.length() > 0) {
	                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
	                	if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
	                	if (descriptionText != null) {
	                    	descriptionText.setText(trackDescription);
		                	descriptionText.setVisibility(View.VISIBLE);
		                	
		                	// Posting defers the scroll until after the dialog's layout.
		                	ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		                	if (sv != null) {
		                		sv.post(new ScrollToTopRunnable(this, sv));
		                	}
		                	
		                }
	                } else {
	                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
	                	if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
	                	if (descriptionText != null) descriptionText.setVisibility(View.GONE);
	                }
	            }
            }
        } else if (id == ID_GETTING_INFO_DIALOG) {
            AudioItem item = trackInfoItem;
            if (item != null) {
	            if (item.getTrackType().isLiveStream()) {
	            	trackInfoItem = item;					// Hang on to info we're collecting

	            	ItemWrapper itemWrapper = new ItemWrapper(this, item);
	            	
	                StreamMetadataTask remoteTask = new StreamMetadataTask(itemWrapper);
	            	trackInfoTask = remoteTask;
	            	remoteTask.execute(item.getUri());
	            } else {
	            	trackInfoItem = item;
	                ItemLoadCallback callback = new ItemLoadCallback(this, item);
	                // Assets are opened through the asset manager, so a missing file fails here
	                // with an IOException instead of in the task.
	                if (item.isAsset()) {
	                    MetadataLoader metadataTask = new MetadataLoader(callback);
	                    trackInfoTask = metadataTask;
	                    AssetFileDescriptor fd = null;
	                    try {
                            String path = item.getUri();
                            String folder = (playlist != null) ? playlist.getAssetFolder() : null;
                            // The asset path is prefixed with the playlist folder when one is set.
                            // For example, folder "music" and uri "a.mp3" give "music/a.mp3". With
                            // no playlist yet, no folder is used.
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
	                        fd = getAssets().openFd(path);
	                        metadataTask.execute(fd);
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        trackInfoTask = null;
	                        trackInfoItem = null;
	
	                        if (handler != null) {
								handler.post(new ItemErrorRunnable(this, item));
	                        }
	                    }
	                } else {
	                    FileInfoTask fileTask = new FileInfoTask(callback);
	                    trackInfoTask = fileTask;
	                    fileTask.execute(item.getUri());
	                }
	            }
        	} else {
        		// Shown with no item to look up, the dialog is cleared through the handler.
        		if (handler != null) handler.post(new ClearItemRunnable(this));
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

        // Only expandable playlists are re-checked: EXPANDED re-expands, SAVED reloads files up to
        // one day old, and any other status does nothing.
        if (playlistExpandable) {
        	ActivityTracker.onActivityRestarted();
	        // Check expansion
	        PlaylistStatus status = Radio103601_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }
    
    /**
     * Marks a configuration change in progress; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
	    if (trackInfoItem != null) {
	    	outState.putParcelable(SAVED_STATE_GETTING_TRACKINFO_ITEM, trackInfoItem);
	    }
	    
	    outState.putBoolean(SAVED_STATE_SHOWING_TRACKINFO, showingTrackInfo);
        // The scroll offset is saved only while the track info dialog is showing, and reads back
        // as 0 otherwise.
        if (showingTrackInfo && trackInfoView != null) {
	        // Save position
	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(SAVED_STATE_TRACKINFO_SCROLLY, trackInfoScrollY);
			}
        }
        outState.putString(SAVED_STATE_TRACKINFO_TITLE, trackInfoTitle);
        outState.putString(SAVED_STATE_TRACKINFO_ALBUM, trackInfoAlbum);
        outState.putString(SAVED_STATE_TRACKINFO_ARTIST, trackInfoArtist);
        outState.putString(SAVED_STATE_TRACKINFO_YEAR, trackInfoYear);
        outState.putString(SAVED_STATE_TRACKINFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(SAVED_STATE_TRACKINFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(SAVED_STATE_PROGRESS_ACTION, startProgressWhenReady);
		outState.putBoolean(SAVED_STATE_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_STATE_EXPANDABLE_FLAG, playlistExpandable);
		outState.putString(SAVED_STATE_STATUS_TEXT, statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);

		// The default play mode is read again on every start, so preference changes take effect.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // The audio service is bound only when no binding exists or is pending; PLAYER_TYPE 3 is
        // the same value that the play button sends.
        if (!bound && !binding) {
            binding = true;
            Intent audioIntent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, matching the unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        
        // Listen for player events
        if (audioServiceReceiver == null) {
            // Each receiver is registered once per start; onStop unregisters it and sets the field
            // to null so the next start registers it again.
            IntentFilter filter = new IntentFilter ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio103601$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
	        	registerReceiver (audioServiceReceiver, filter);
        	}
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio103601$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
	        	registerReceiver (setRingtoneReceiver, filter);
        	}
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter ("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103601.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio103601$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
	        	registerReceiver (playlistManagerReceiver, filter);
        	}
        }

        // Until the service connects, audioService is null and this refresh does nothing.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio103601_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
		}
		
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		
		// Stop listening
		if (bound) {
            // The audio service is unbound only when bound, while the cache service is unbound
            // unconditionally, to match how onStart bound them.
            unbindService(audioConnection);
            bound = false;
            binding = false;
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
		
		// Dropping the cached views makes them be looked up again after the next start.
		trackTitleView = null;
	    seekBar = null;
		
		hideRefreshing();

        ActivityTracker.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    static final String SAVED_STATE_SHOWING_TRACKINFO = "ShowingTrackInfo";
    static final String SAVED_STATE_GETTING_TRACKINFO_ITEM = "GettingTrackInfo";
    static final String SAVED_STATE_TRACKINFO_TITLE = "TrackInfoTitle";
    static final String SAVED_STATE_TRACKINFO_ALBUM = "TrackInfoAlbum";
    static final String SAVED_STATE_TRACKINFO_ARTIST = "TrackInfoArtist";
    static final String SAVED_STATE_TRACKINFO_YEAR = "TrackInfoYear";
    static final String SAVED_STATE_TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String SAVED_STATE_TRACKINFO_DESCRIPTION = "TrackInfoDescription";
    static final String SAVED_STATE_TRACKINFO_SCROLLY = "TrackInfoScrollY";
    static final String SAVED_STATE_STATUS_TEXT = "StatusText";
    static final String SAVED_STATE_PROGRESS_ACTION = "StartProgressWhenActionReady";
    static final String SAVED_STATE_REFRESH_ACTION = "NeedRefreshAction";
    static final String SAVED_STATE_EXPANDABLE_FLAG = "PlaylistIsExpandable";
}
