/*
 * Shows a radio playlist in a list screen, drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService, and keeps its controls in step with both through
 * broadcasts. The playlist is either built at once from resource arrays or, when expandable,
 * loaded or expanded by the Radio103544_PlaylistManager service, whose PLAYLIST_* broadcasts
 * PlaylistManagerReceiver turns into a new playlist that is handed to the audio service. onStart
 * binds both services and registers three receivers, and onStop saves, unbinds and unregisters
 * them, so the two must stay paired. Repeat and shuffle choices persist in a shared preferences
 * file that the toggles and getPlaylistMode read back. Track info is fetched while a progress
 * dialog is open, and its result fills the rows of an info dialog.
 */
package net.mivorio.dev260045.app472732;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * List activity for one radio playlist; it also serves as the click listener for the play, pause
 * and stop buttons wired in onCreate.
 */
public class Radio103544 extends SherlockListActivity
        implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it only whether the action bar's home button should
	 * act as "up" for the "list" screen.
	 */
	private static HomeAsUpPolicy sViewStyler =
			new HomeAsUpPolicy();

	/**
	 * Dialog ids for showDialog: DIALOG_PROGRESS starts the track-info load in onPrepareDialog,
	 * DIALOG_INFO shows the result, and id 0 is the about dialog.
	 */
	private static final int DIALOG_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
    private static boolean sFirstRun = true;

    /**
     * Playlist shown in the list. It can be null until the playlist manager answers, and
     * PlaylistManagerReceiver replaces it on each load or expansion.
     */
    Playlist playlist;
	/**
	 * Null until the service connection fills it in; onDestroy clears it, so callers check it for
	 * null before use.
	 */
	AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceConnected;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
	 */
	int themeId = -1;
	/**
	 * Play mode read from the settings on each onStart and returned by getPlaybackMode.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;
	/**
	 * One toast is reused, so showToast changes the text of the same toast instead of queueing a
	 * new one per message.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected and serviceBinding together stop onStart and playTrack from binding the
	 * audio service a second time while a bind is pending or live; onStop resets both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context-menu entries that onCreateContextMenu adds and the
	 * matching handlers in onContextItemSelected, so a stale menu cannot run a disabled action.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When true the share menu item uses a ShareActionProvider; otherwise onCreateOptionsMenu
	 * removes it.
	 */
	private boolean shareProviderEnabled = false;
	boolean timeHidden = false;
	PlaylistLoadTask playlistTask;
	/**
	 * Whether the playlist comes from the playlist manager; it is kept across recreation and
	 * decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
    /**
     * Set when the activity is torn down for a configuration change and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;

    /**
     * The refresh item exists only after onCreateOptionsMenu; a spinner request that comes earlier
     * is remembered in progressWhenReady and applied once the item is found.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;

    private final Handler uiHandler = new Handler();
    /**
     * Screen rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;

	/**
	 * True while the info dialog is up; it is saved so the dialog's rows can be refilled after
	 * recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Cache-sync task started by startCacheSync; only one runs at a time, and onStop cancels it.
	 */
	private RadioCacheUpdateTask2 trackInfoTask;
	/**
	 * Loader for the track-info request and the item it is for. The item is saved in the instance
	 * state so a recreated activity knows a request was in progress.
	 */
	TrackInfoTask loadTask;
	AudioItem pendingTrackItem;
	/**
	 * Track-info fields shown by onPrepareDialog; each empty or null one hides its heading, line
	 * and text in the info dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog's scroll view, saved and restored with the instance
	 * state.
	 */
	int trackInfoScrollY;

    /**
     * Last text given to the title view, kept even when the view is missing so it can be saved and
     * shown again after recreation.
     */
    String statusText;
    /**
     * When true, the next updateListAdapter may start track 0 and then clears the flag; onCreate
     * sets it false.
     */
    boolean restoringPlayback;
	private ImageView frostingView;
	SeekBar seekBar;
	TextView timeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
    /**
     * Whether the refresh menu item is kept; it is true whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Added to a list row position to get the playlist index, both in the context menu and on item
     * clicks.
     */
    private int listOffset;

    /**
     * Helpers that hold this activity: a blinker for the time view while paused, a runnable that
     * refreshPlaybackUi posts to update the position, and the two service connections.
     */
    ProgressTimer progressHelper = new ProgressTimer(new RadioBlinkRunnable(this));
    Runnable progressUpdater = new RadioProgressUpdater2(this);
    private ServiceConnection serviceConnection = new RadioPlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new RadioCacheConnection2(this);

	public Radio103544() {
	}

    /**
     * Builds the "listening to" text for an item. Example: title "Song", album "A", no artist,
     * year "1999" gives "Song (A, 1999)" inside the listening_to format. With no title the URI is
     * used alone, and with neither, or a null item, an empty string goes into the format.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is added only when some metadata exists; the fields that are present
                // appear in the order album, artist, year, separated by commas.
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", "+artist;
                        }
                        if (hasYear) {
                            description += ", "+year;
                        }
                    } else if (hasArtist) {
                        description += artist;
                        if (hasYear) {
                            description += ", "+year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // The URI is appended after a space only when the item asks for it.
                if (item.shouldShowUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // Without a title the URI stands in for the whole description; a null or empty URI
                // becomes an empty string.
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        }
        // Wrapped in every case, so even a null item yields the listening_to text around an empty
        // string.
        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * Each precondition (external storage mounted, playlist present, valid index, item found, not
     * a live stream, a phone for the ringtone type) fails with its own toast. The outcome is later
     * broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A device whose phone type is NONE cannot take a ringtone, but
                        // notification and alarm sounds are still allowed.
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, the playlist's asset folder so it can
                            // locate asset tracks, and the RingtoneManager type.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                            intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist no older than maxAge milliseconds.
     * The reply comes back as a broadcast: PLAYLIST_LOADED installs the playlist, and
     * PLAYLIST_NOT_LOADED leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.action.LOAD", null, this, Radio103544_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103544_playlist.json");
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Rebuilds the playlist from resource arrays in the playlist manager service. A playlist shell
     * carrying the path and modes is built here and put in the manager's static slot, and the
     * intent carries only resource ids. The manager then fills the shell, saves it and broadcasts
     * PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent intent = new Intent ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103544_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .setPath("Radio103544/radio_playlist_472732_260045_103544")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        // If the builder yields nothing, the refresh is dropped with a toast and the existing
        // playlist is rebound so the list is not left empty.
        if (pl != null) {
            Radio103544_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103544_track_files);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103544_track_titles);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103544_track_descriptions);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103544_track_types);
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103544_playlist.json");
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
            // PlaylistManagerReceiver.
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Binds the current playlist to the list, creating the adapter the first time and swapping its
     * playlist later. It then restores the scroll position saved by savePreferences, and if
     * restoringPlayback is set it starts track 0 when the service is idle or busy with another
     * playlist.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103544));
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Scroll to previous position if user has scrolled the list (before
            // pausing).
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // With nothing saved yet, both values default to 0, which selects the first row at
                // the top edge.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // restoringPlayback is cleared even when nothing starts, so the restore runs at most
            // once per request.
            if (restoringPlayback && playlist != null && audioService != null) {
                boolean match = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isActive() && !match)) {
                    playTrack(0);
                }
                restoringPlayback = false;
            }
        }
    }

    /**
     * Sets and remembers the track title, looking the view up lazily because onStop and playTrack
     * clear the cached reference.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Null or empty messages are ignored; the toast is created once and reused.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Applies a repeat mode to the service and to the local playlist, then persists it under
     * REPEAT_MODE, the key the repeat toggle in onClick reads to pick the next mode. commit writes
     * synchronously, so the next tap sees the new value.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

	/**
	 * Applies a shuffle mode to the local playlist and to whatever playlist the service holds,
	 * which may be a different one, and persists it under PLAYLIST_MODE for getPlaylistMode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

    /**
     * Shows exactly one of play or pause. Pause shows only when the state says playing and the
     * service holds this playlist, so another playlist playing still leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean playState) {
        boolean playing = playState && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * True when the service's playlist is the same playlist as this screen's, whether or not it is
	 * actually playing.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file it maps to
	 * exists on disk.
	 */
	boolean isCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/* The play mode read from the settings in onStart, which the connections hand to the services. */
	PlaybackMode getPlaybackMode() {
		return sourceType;
	}

	/* The track-info request is over (shown or cancelled): its item and loader are dropped. */
	static void resetTrackInfo(Radio103544 radio) {
		radio.pendingTrackItem = null;
		radio.loadTask = null;
	}

	/* Brings the rows' cache flags and play states in line with the services; onStop cancels it. */
	void startCacheSync() {
		if (trackInfoTask != null) trackInfoTask.cancel(true);
		trackInfoTask = new RadioCacheUpdateTask2();
		trackInfoTask.radio = this;
		trackInfoTask.execute();
	}

	// Hands the new playlist to the service, keeping the current track if it is the same playlist
	private void applyPlaylistToService(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// If the service already holds this very instance, the index search is skipped and
				// only the player state is copied over.
				if (!oldPlaylist.isSameInstance(playlist)) {
					// A playlist that is not the same as the service's current one is never pushed
					// over it, so playback of another list is left alone.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Same playlist
					int index = oldPlaylist.getCurrentIndex();
					// The old index is kept when it still points at the service's current item;
					// otherwise the item is searched by identity, then by URI. Example: old index
					// -1 and the current item found at 6 in the new list gives current index 6.
					if (index == -1 ||
							!AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Try to find current track in revised playlist
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one beyond the new list leaves the new playlist's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service had no playlist at all, the new one is handed over as is.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Saves the first visible row and its top offset, so updateListAdapter can return to the exact
	 * pixel. Example: row 12 scrolled up by 30 pixels stores listIndex 12 and listTop -30. The
	 * player state and current track are saved too when a playlist exists.
	 */
	private void savePreferences() {
		// Save list scroll position
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child at 0, so the top offset falls back to 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
				editor.commit();
			}
		}
	}

	/**
	 * Looks the time view up lazily; the field is also read by the receivers and
	 * refreshPlaybackUi.
	 */
	void setTimeText(String time) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; callers pass only the three constants
	 * below, and any other value throws.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: "+type);
		}
	}

	/**
	 * Assumes a phone when no TelephonyManager is available; only an explicit PHONE_TYPE_NONE
	 * reports false.
	 */
	private boolean hasPhoneService() {
		boolean hasPhone = true;
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int type = tm.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
		}
		return hasPhone;
	}

	/**
	 * Builds the share text in order of preference: the service's now-playing text (skipping the
	 * no_track placeholder) plus the item URI when the item asks for it, then the playlist's
	 * current item via describeTrack, then the app title.
	 */
	private Intent buildShareIntent() {
		String extraText = "";
		// The service's track is used whenever it has one, even when it belongs to another
		// playlist.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				extraText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (extraText.length() > 0) {
					extraText += " ";
				}
				extraText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
            extraText = describeTrack(playlist.getCurrentItem());
		}
		if (extraText.length() == 0) {
			extraText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
		return sendIntent;
	}

    /**
     * Shows the indeterminate spinner in place of the refresh item, or records the request in
     * progressWhenReady until onCreateOptionsMenu finds the item.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears a pending request so a later menu creation will not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Syncs the title, time and buttons with the service, but only while the service holds this
     * playlist.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    // The title is pulled from the service only after the cached view was dropped
                    // (by onStop or playTrack); otherwise broadcasts keep it current.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means no position is known, shown as 0:00.
                    if (position != -1) {
                        setTimeText(TimeFormatter.formatTime(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeView != null) {
                            // Position updates start one second later, and only while the service
                            // is playing and the time view exists.
                            timeView.postDelayed(
                                    progressUpdater,
                                    1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself goes through the manager's
     * static slot, so it must be set before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.action.SAVE", null, this, Radio103544_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", "Radio103544_playlist.json");
        Radio103544_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling finishes the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons and the repeat and shuffle indicators; commands go to the audio
	 * service as intents naming its class.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist first, so play starts here even if it was
                    // serving another list.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, track index 0 is sent.
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
                // When the service holds this playlist it rewinds itself; otherwise only the local
                // cursor moves and the list redraws to mark the new row.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.indicator_repeat_box) {
				// The toggle steps on from the mode saved by setRepeatMode.
				String savedRepeat = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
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
			} else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL switches to SHUFFLE; any other mode returns to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
		}
	}

	/**
	 * The menu item id carries the row position, and the offset turns it into a playlist index;
	 * the group id picks the action. Groups 1 to 4 and 6 are the ones onCreateContextMenu adds,
	 * and the enabled flags are checked again here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		// An id of -1 carries no row, so it goes straight to the default handling.
		if (index != -1) {
			boolean handled = true;
            index += listOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String text = describeTrack(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// The item is stored before the dialog opens because onPrepareDialog
							// reads pendingTrackItem to start the loader.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				// Downloads a cacheable, non-live track: through the bound cache service when
				// there is one, otherwise by an intent that starts the cache service.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // The last argument matches the AUTOPLAY extra of the intent
                                    // path: true here, false in group 12.
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds; auto-resume is switched off first.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							// This is the current playlist
							if (playlist.isCurrentIndex(index)) {
								// This is the current track
								audioService.notifyPlaylistChanged();
								audioService.setAutoResume(false);
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							// This is the current playlist
							if (playlist.isCurrentIndex(index)) {
								// This is the current track
								audioService.notifyPlaylistChanged();
								audioService.setAutoResume(false);
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				case 18:
					// Resets a track's saved progress to 0. For the current track of the service's
					// playlist the track is released first; the list redraws only if something was
					// done.
					if (audioService != null && playlist != null) {
						boolean processed;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							// This is the current track of the current playlist
							audioService.notifyPlaylistChanged();
							audioService.setAutoResume(false);
							audioService.releaseCurrentTrack();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							processed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
							processed = true;
						} else {
							processed = false;
						}
						if (processed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes a cached file, directly through the bound service or by starting the
				// service with a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
						}
					}
					break;
				default:
					handled = false;
			}
			if (handled) {
				return true;
			}
		}
		// Unknown groups and the -1 id fall through to the default handling.
		return super.onContextItemSelected(item);

	}

	/**
	 * Sets up the controls, action bar and context menu, restores the saved state, and then either
	 * starts a playlist load or builds the playlist from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Build the player controls
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id, so findViewById still finds the controls
            // inside it.
            controlsStub.setInflatedId(ViewStub.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controls.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color that fails to parse leaves the default text color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore the error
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

        // Resolved once; a set themeId is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sViewStyler.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Register for context menu
		registerForContextMenu(listView);

		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
            frost.setBackgroundColor(0x7F333333);
		}

        boolean restoreProgress = false;
		// Keys here mirror those written by onSaveInstanceState. A saved pending item means a
		// track-info request was running, so restoreProgress is set.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				restoreProgress = true;
			}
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        restoringPlayback = false;
        // Skipped while the manager is already loading or expanding, since its result will arrive
        // as a broadcast anyway.
        if (!Radio103544_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio103544_track_types,
                    R.array.Radio103544_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 when the info dialog or its progress is being restored, otherwise
                // 86400000 ms, that is 24 hours.
                loadPlaylist(showingTrackInfo || restoreProgress ? 0 : 86400000L);
            } else {
                // A non-expandable playlist is built straight from the resource arrays and bound
                // at once, with no service round trip.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio103544/radio_playlist_472732_260045_103544")
                        .setTrackResources(this,
                                R.array.Radio103544_track_files,
                                R.array.Radio103544_track_titles,
                                R.array.Radio103544_track_descriptions,
                                R.array.Radio103544_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // On a fresh start the flags are computed here; after recreation the saved values read
            // above already hold them.
            if (savedInstanceState == null) {
                needRefreshAction =
                        playlistExpandable = Playlist.isExpandable(
                                this,
                                R.array.Radio103544_track_types,
                                R.array.Radio103544_track_files);
            }
            if (Radio103544_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
		AudioServiceHelper.initialize(this);

        Display display =
                ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

	/**
	 * Builds the menu for one row, only when the row maps to a valid playlist index; the header
	 * falls back to a generic title when the item is null.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position+listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The id is the raw row position; onContextItemSelected adds listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone.
            if (ringtoneEnabled && hasPhoneService()) {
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
	 * Creates the about, info and progress dialogs; their content is filled each time in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case DIALOG_INFO:
				{
					LayoutInflater li = LayoutInflater.from(this);
					// Kept in a field because onPrepareDialog fills its rows and
					// onSaveInstanceState reads its scroll position.
					trackInfoView = li.inflate(R.layout.audio_track_info, null);
					dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new RadioDismissListener2(this))
							.setOnCancelListener(new RadioCancelListener2(this))
							.create();
				}
				break;
			case DIALOG_PROGRESS:
				{
					ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getString(R.string.getting_track_info));
	                pd.setIndeterminate(true);
	                // Cancelling the progress dialog goes to a listener that receives this
	                // activity.
	                pd.setOnCancelListener(new RadioCancelTaskListener2(this));
	                dialog = pd;
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu and the default menu in that order, then removes share and refresh
	 * when they are not wanted.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater =
				getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					// The share intent is built once here, from the state at menu creation.
					sap.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (progressWhenReady) {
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

        AudioService audioService = this.audioService;

        // A running track-info load is cancelled so its callback no longer reaches this activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;

        // Drawables are released so the frosting image does not outlive the activity.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indices are ignored.
        int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Makes a track current and tells the service to play it by index. The item is looked up in
	 * the list adapter, so an index with no item starts nothing.
	 */
	private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

		// See if we have an item at the specified position
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes refreshPlaybackUi read the title from the
                // service again.
                titleView = null;
                // Before a connection exists, the play intent doubles as the bind intent; once
                // connected, the UI refreshes at once.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.refresh:
				// The scroll position is saved before expanding so updateListAdapter can return to
				// it afterwards.
				savePreferences();
                expandPlaylist();
				break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// The shuffle entries still report unhandled, so ActionBarHelper and the default
				// handler also get the item.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			// Repeat entries count as handled only when a playlist exists.
			case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
					handled = false;
                }
				break;
			case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
					handled = false;
                }
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
                    AudioService audioService = this.audioService;
				}
			    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			default:
				handled = false;
				break;
		}
		// Unhandled items go to ActionBarHelper and then to the default handling.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);

		super.onPause();

		// Scroll position, player state and current track are saved on every pause.
		savePreferences();
		retainingConfig = false;
	}

	/**
	 * Fills the info dialog from the trackInfo fields, or starts the track-info loader for the
	 * progress dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_INFO:
				// Rows are filled only while the info dialog is meant to be showing and its view
				// exists.
				if (showingTrackInfo && trackInfoView != null) {
					TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						// The title row always shows, with a placeholder when the title is empty.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, shoutcast and description each show heading, divider
					// and text only when non-empty, otherwise all three are hidden.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);

							ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroll != null) {

                                // Posting defers the scroll work to a later turn of the UI loop,
                                // after this prepare call returns.
                                scroll.post(new RadioScrollRunnable2(this, scroll));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DIALOG_PROGRESS:
				{
					// With no pending item nothing is loaded and an error toast is posted instead.
					final AudioItem trackItem = pendingTrackItem;
					if (trackItem != null) {
                        // The loader depends on the item: stream metadata for live streams, an
                        // asset file descriptor for asset tracks, and file info by URI otherwise.
                        if (trackItem.getTrackType().isLiveStream()) {
							pendingTrackItem = trackItem;
                            RadioMetadataCallback streamCallback = new RadioMetadataCallback(this, trackItem);
                            StreamMetadataTask task = new StreamMetadataTask(streamCallback);
							loadTask = task;
                            task.execute(trackItem.getUri());
                        } else {
							pendingTrackItem = trackItem;
                            RadioTrackInfoCallback2 callback = new RadioTrackInfoCallback2(this, trackItem);
							if (trackItem.isAsset()) {
								MetadataLoader task = new MetadataLoader(callback);
								loadTask = task;
								try {
									String fileName = trackItem.getUri();
									String path = (playlist != null) ? playlist.getAssetFolder() : null;
									// The asset folder prefixes the file name. Example: folder
									// "music" and URI "a.mp3" open "music/a.mp3".
									if (path != null && !"".equals(path)) {
										fileName = path+"/" +fileName;
									}
									task.execute(getAssets().openFd(fileName));
								} catch (IOException e) {
									e.printStackTrace();
									loadTask = null;
									pendingTrackItem = null;
                                    if (uiHandler != null) {
                                        uiHandler.post(new RadioInfoRunnable(this, trackItem));
                                    }
								}
							} else {
								FileInfoTask task = new FileInfoTask(callback);
								loadTask = task;
								task.execute(trackItem.getUri());
							}
						}
					} else {
                        if (uiHandler != null) {
                            uiHandler.post(new RadioInfoErrorToast2(this));
                        }
                    }
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Back from the background, an expandable playlist is synced with the stored status: EXPANDED
	 * expands again, SAVED reloads with the 24-hour age limit, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus playlistStatus = Radio103544_PlaylistManager.getStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list has its adapter again.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list scroll position
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the mark.
        retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored both in the bundle and in the field.
        listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		AudioItem pendingItem = pendingTrackItem;
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing; otherwise the last
		// value stays unsaved.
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the services, registers the receivers and refreshes the controls each time the
	 * activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service only when neither bound nor binding, so a pending bind from
        // playTrack is not duplicated.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null, this, AudioService.class);
            intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start because onStop unbinds it on every stop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so the pair stays balanced.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET");
			filter.addAction("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Runs last so the controls reflect a service that is already connected.
        refreshPlaybackUi();
    }

	/**
	 * Saves the playlist, cancels the cache sync, unbinds the services, unregisters the receivers
	 * and drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        // The save is skipped while the manager is already saving or expanding.
        if (playlistExpandable &&
                !Radio103544_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// The audio service is unbound only if it connected; a bind still pending stays untouched.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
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

		// Dropped view references are looked up again on next use, and refreshPlaybackUi relies on
		// the null title view to reload the title.
		titleView = null;
		seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    final PlaylistMode getPlaylistMode() {
        // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences("net.mivorio.dev260045.app472732.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // Stored values come from mode.name(), so valueOf maps them back to the same constant.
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

    /**
     * Mirrors audio service broadcasts into the controls; every broadcast is ignored unless the
     * service holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio103544 activity;
        public AudioServiceReceiver(Radio103544 activity) { this.activity = activity; }
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				String text = null;
				int position = 0;
                if ("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED".equals(action)) {
                    String stateText = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.STATE");
                    int playerType = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 0);
                    // The state extra must name a PlayerState constant, since valueOf takes it by
                    // name.
                    PlayerState state = PlayerState.valueOf(stateText);
                    switch (state) {
                        // Stopped resets the seek bar, time and buttons, stops the paused blink,
                        // and blanks the title unless it already shows the no-track placeholder.
                        case Stopped:
                            // Reset relevant UI
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressHelper != null &&
                                    activity.timeView != null) {
                                activity.progressHelper.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            activity.refreshPlaybackUi();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressHelper != null &&
                                    activity.timeView != null) {
                                activity.progressHelper.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused starts the time view blinking; Playing and Preparing stop it and
                        // make the view visible again.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressHelper != null) {
                                activity.progressHelper.startBlinking();
                            }
                            break;
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressHelper != null &&
                                    activity.timeView != null) {
                                activity.progressHelper.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        default:
                            break;
                    }
                    // Update the track list to indicate the current track
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is moved only if it was already found; the time text is updated
					// in both branches.
					if (activity.seekBar != null) {
						position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						text = TimeFormatter.formatTime(position);
						activity.setTimeText(text);
                    } else {
                        position = intent.getIntExtra("net.mivorio.dev260045.app472732.extra.SEEK_POSITION", 0);
                        text = TimeFormatter.formatTime(position);
                        activity.setTimeText(text);
                    }
                } else if ("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					text = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.NOW_PLAYING_TEXT");
                    // An empty now-playing text shows the no-track placeholder; when the player is
                    // stopped and a real title is showing, the title is blanked instead.
                    if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else {
                        if (activity.audioService != null) {
                            PlayerState state = activity.audioService.getState();
                            if (state == PlayerState.Stopped &&
                                    activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
					activity.setTrackTitle(text);
				} else if ("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("net.mivorio.dev260045.app472732.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
				}
			}
		}
	}

	/**
	 * Receives the results of SetRingtoneService, registered in onStart for the RINGTONE_SET and
	 * ERROR actions.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio103544 activity;
        public SetRingtoneReceiver(Radio103544 activity) { this.activity = activity; }
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio103544 activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            Radio103544 activity = this.activity;
        }
    }

    /**
     * Turns playlist manager broadcasts into an installed playlist, a new expansion, or a hidden
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio103544 activity;
        public PlaylistManagerReceiver(Radio103544 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds the one this screen showed until now.
                boolean playing = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode oldRepeatMode = RepeatMode.OFF;
                // Read before the swap, so without a saved mode it falls back to the old
                // playlist's mode; repeat is reset to OFF.
                PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
                Playlist pl = Radio103544_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setPlaylistMode(oldPlaylistMode);
                    // The service is offered the new playlist, the list is rebound, and the loaded
                    // playlist is saved again.
                    activity.applyPlaylistToService(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.savePlaylist();
                    if (playing) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                    activity.refreshPlaybackUi();
                    // A paused track of this playlist keeps its blinking time after the reload.
                    if (activity.audioService != null &&
                            activity.isPlayingThisPlaylist() &&
                            activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressHelper != null) {
                            activity.progressHelper.startBlinking();
                        }
                    }
                }
            } else if ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding from the resource arrays.
                activity.expandPlaylist();
            } else if ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same install as a load, except there is no save here, because the expand request
                // already asked the manager to save.
                boolean playing = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode oldRepeatMode = RepeatMode.OFF;
                PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
                Playlist pl = Radio103544_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setPlaylistMode(oldPlaylistMode);
                    activity.applyPlaylistToService(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (playing) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
                // The spinner hides even when no playlist came back.
                activity.hideRefreshProgress();
            } else if ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("net.mivorio.dev260045.app472732.Radio103544.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect, hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
