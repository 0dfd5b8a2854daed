/*
 * A list activity that shows one radio playlist, controls playback through a bound AudioService,
 * and offers caching, sharing, ringtone and track info actions. onCreate builds the playlist from
 * resource arrays, or, when the tracks need expansion, asks Radio103625_PlaylistManager to load or
 * expand it; those results return as broadcasts to the playlist receiver. onStart binds the player
 * and cache services and registers three receivers, and onStop undoes this after saving the
 * playlist. Fields such as playlist, audioService, statusText, seekBar and the time view are
 * package-visible so that the receivers and the static helpers at the end can update them.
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

public class Radio103625 extends SherlockListActivity implements View.OnClickListener {

    // Shared preferences file for the audio settings
    private static final String AUDIO_PREFS_NAME = "net.mivorio.dev260045.app472732.AudioActivity";

    /**
     * Dialog ids passed to showDialog. onCreateDialog builds the about dialog for DIALOG_ERROR, an
     * OK-only view for DIALOG_TRACK_INFO and an indeterminate progress dialog for
     * DIALOG_TASK_PROGRESS. onPrepareDialog fills the info view or starts the metadata loader.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TASK_PROGRESS = 3;

    /**
     * True when the playlist is expandable. onCreateOptionsMenu keeps the refresh item only when
     * this is set, and the flag is carried across recreation in the saved bundle.
     */
    private boolean needRefreshAction;
    /**
     * Set in onCreate from Playlist.isExpandable. It decides whether onStop saves through the
     * manager and whether onRestart checks the stored playlist.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state read in onRestoreInstanceState. onResume applies it once and then clears
     * it, so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Remembers a progress request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it, and hideRefreshProgress clears it.
     */
    private boolean progressVisible;
    private MenuItem refreshItem;

	static final String EXTRA_TITLES_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_FILES_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_AUDIO_FOLDER = "net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER";
    private static final String RINGTONE_SET_MESSAGE = "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR_SET_RINGTONE = "net.mivorio.dev260045.app472732.SetRingtoneService.ERROR";

    /**
     * File name sent with every load, expand and save request, so all three requests work on the
     * same stored playlist.
     */
    private static final String PLAYLIST_JSON_FILE_NAME = "Radio103625_playlist.json";

    private static final String MANAGER_EXTRA_FILENAME =
            "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME";
    private static final String MANAGER_ACTION_EXPAND =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.EXPAND";
    private static final String MANAGER_ACTION_LOAD =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.LOAD";
    private static final String MANAGER_ACTION_SAVE =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.SAVE";
    private static final String MANAGER_PLAYLIST_LOADED_MESSAGE =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String MANAGER_PLAYLIST_NOT_LOADED_MESSAGE =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String MANAGER_PLAYLIST_EXPANDED_MESSAGE =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String MANAGER_PLAYLIST_SAVED_MESSAGE =
            "net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_MAX_AGE_MILLISECS = "net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Feature flags read by onCreateContextMenu and onContextItemSelected. With their initial
	 * values, only the share entry is offered, and the share action provider is removed from the
	 * options menu.
	 */
	private boolean alarmEnabled = false;
    /**
     * Cache service reference, null until the cache connection supplies it. The context menu
     * download and delete actions start AudioCacheService with an intent when it is null.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    /**
     * Player service reference, null until bound and set to null again in onDestroy. Nearly every
     * use checks it for null first.
     */
    AudioService audioService;
    private Radio103625$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBinding marks a bind in progress and serviceConnected a completed one. onStart binds
     * only when both are false, and onStop clears both after unbinding.
     */
    private boolean serviceBinding = false;
    boolean serviceConnected = false;
    private boolean notificationEnabled = false;
    PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * -1 means not yet chosen; onCreate reads the theme from ActionBarHelper once and keeps it for
     * sharing titles and onStart.
     */
    int themeId = -1;
    private boolean ringtoneEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean timeHidden = false;

    /**
     * When true, refreshList may start track 0 once both the playlist and the service exist.
     * onCreate resets it to false.
     */
    boolean pendingSync;
    private Radio103625$SetRingtoneReceiver setRingtoneReceiver;
    private Radio103625$PlaylistManagerReceiver playlistManagerReceiver;

    private Toast toast = null;
    Playlist playlist;

	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    PlaylistLoadTask loadingTask;

    /**
     * onStop cancels this task and drops the reference.
     */
    private CacheSyncTask5 loadTask;

    // Build the "listening to" text for an audio item
    private String getNowPlayingText(AudioItem audioItem) {
        // Wraps the text in R.string.listening_to, so the result is never empty. A null item, or
        // an item whose getTitle() and getUri() are both empty, yields listening_to with "".
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String firstPart = audioItem.getAlbum();
                String secondPart = audioItem.getArtist();
                String thirdPart = audioItem.getYear();
                boolean hasFirst = firstPart != null && firstPart.length() > 0;
                boolean hasSecond = secondPart != null && secondPart.length() > 0;
                boolean hasThird = thirdPart != null && thirdPart.length() > 0;
                // Parentheses are added only when at least one part is non-empty. Non-empty parts
                // are joined with ", " in album, artist, year order. Example: title "Song", album "A",
                // artist "", year "2001" gives "Song (A, 2001)".
                if (hasFirst || hasSecond || hasThird) {
                    String details = text + " (";
                    if (hasFirst) {
                        details = details + firstPart;
                        if (hasSecond) {
                            details = details + ", " + secondPart;
                        }
                        if (hasThird) {
                            details = details + ", " + thirdPart;
                        }
                    } else if (hasSecond) {
                        details = details + secondPart;
                        if (hasThird) {
                            details = details + ", " + thirdPart;
                        }
                    } else if (hasThird) {
                        details = details + thirdPart;
                    }
                    text = details + ")";
                }
                // When shouldShowUri() is true, the URI is appended after a single space.
                if (audioItem.shouldShowUri()) {
                    // The title was non-empty to get here, so a single space always separates it
                    // from the URI. For example, title "Song" with no details and shouldShowUri()
                    // true gives "Song " followed by the URI.
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                // With an empty title, the result falls back to the URI alone, without parentheses.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Needs mounted external storage and an index that passes playlist.isValidIndex(position). The work
     * itself runs in SetRingtoneService, and its outcome arrives through SetRingtoneReceiver.
     * getRingtoneLabel throws for any type other than the three RingtoneManager types, so an
     * unknown type fails on the error paths.
     */
    private void setAsRingtone(int position, int type) {
        // Any state other than MEDIA_MOUNTED is refused with the no-storage message naming the
        // ringtone type.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An invalid index leaves audioItem null and falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    // Live streams are refused with the live-stream message for
                    // every type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        String ringtoneLabel = getRingtoneLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneLabel), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // use a service to do this
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra(EXTRA_AUDIO_FOLDER, playlist.getAssetFolder());
                        intent.putExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneLabel = getRingtoneLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneLabel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored JSON playlist, passing the maximum age
     * as an extra. onCreate passes ONE_DAY, or 0 while track info is shown or loading. The reply
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMilliseconds) {
        Intent intent = new Intent(MANAGER_ACTION_LOAD, null, this, Radio103625_PlaylistManager.class);
        intent.putExtra(MANAGER_EXTRA_FILENAME, PLAYLIST_JSON_FILE_NAME);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Does nothing for a null list. The first call creates the adapter; later calls hand the
     * current playlist to the existing adapter through setPlaylist().
     */
    private void refreshList(ListView list) {
        if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio103625));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
            // Reads the activity-private preferences written by savePosition. Before any save,
            // this restores index 0 with offset 0.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // NOW that we have a list adapter, restore the list position
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSync) {
                if (playlist != null && audioService != null) {
                    boolean sameType = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Playback restarts at track 0 only when the service is idle, or when it is active
                    // and its playlist is not the same as this one. pendingSync stays
                    // set until both playlist and service exist.
                    if (audioService.isIdle() ||
                            (audioService.isActive() && !sameType)) {
                        // start playing only if we were playing before
                        playTrack(0);
                    }
                    pendingSync = false;
                }
            }
		}
	}

	/**
	 * Reuses one Toast, so rapid mode changes replace the visible text instead of queueing several
	 * toasts. A null or empty message shows nothing.
	 */
	private void showMessage(String message) {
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
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object. It then stores the enum name under PLAYLIST_MODE, which getPlaylistMode
     * reads before anything else. commit() writes synchronously before the message is shown.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        SharedPreferences preferences =
                getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the mode on the service and the local playlist, then stores its name under REPEAT_MODE.
     * The repeat toggle in onClick reads that key to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences =
                getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Pause shows and play hides only when playing is true and the service holds this playlist; in
     * every other case play shows. Both buttons are looked up on first use and cached.
     */
    private void updatePlayButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingThisPlaylist();
        // Update play and pause buttons
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the current index, pushes the playlist to the service with auto-resume off, and sends
     * the play action with TRACK_INDEX. The list adapter must already exist, because getItem is
     * called on it without a null check. Nothing is sent when the adapter returns no item or no
     * service is bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Dropping the cached view matters because updateNowPlaying writes the title only
            // while this field is null, so the new track's title gets shown.
            trackTitleView = null;

            if (!serviceConnected) {
                // The serviceConnection callback will update things
                // when the service is connected.
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Looks up and caches the time view on first use. If the layout has no such view, the text is
     * dropped.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneLabel(int type) {
        String label = "";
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Cached time view shared with updateNowPlaying, stopTimeBlink and the receivers. onStop does
     * not clear it, unlike trackTitleView.
     */
    TextView timeCurrentView;

    private TextView trackTitleView;

    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. The receivers compare
     * it with no_track, and onSaveInstanceState stores it as StatusText.
     */
    String statusText;

    private void setTrackTitle(String status) {
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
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

    /**
     * Play resumes from playlist.getCurrentIndex(), or index 0 without a playlist, with PLAYER_TYPE 3, the same
     * type used when binding in onStart.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Resume a paused track or start playing from the list
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.TRACK_INDEX", index);
                    intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause playing track
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                // Stop playing track
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // skip to the previous track
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // if the service is not active but we have a current play list,
                    // then change playlist indexes
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // skip to the next track
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // if the service is not active but we have a current play list,
                    // then change playlist indexes
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle turns it to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                // The toggle steps on from the mode saved by setRepeatMode.
                String savedRepeat = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
                // RepeatMode.valueOf throws IllegalArgumentException if the stored name matches no
                // constant. The cycle runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and a
                // missing key starts from OFF.
                switch ((savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

	/**
	 * Builds a playlist without track resources and registers it as the manager's current
	 * playlist. It then sends EXPAND with the four resource array ids, the file name and
	 * SAVE_AFTER_EXPANDING. The answer returns as PLAYLIST_EXPANDED or an ERROR broadcast. Repeat
	 * starts OFF, and the playlist mode comes from getPlaylistMode().
	 */
	final void expandPlaylist() {
        Intent intent = new Intent(MANAGER_ACTION_EXPAND, null, getApplicationContext(),
                Radio103625_PlaylistManager.class);
		// create the playlist
		Playlist expandedPlaylist = new PlaylistBuilder(this)
                .setPath("Radio103625/radio_playlist_472732_260045_103625").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
			Radio103625_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			// Also load lists of track titles, descriptions, and types
			intent.putExtra(EXTRA_FILES_RES_ID,
					R.array.Radio103625_track_files);
			intent.putExtra(EXTRA_TITLES_RES_ID,
					R.array.Radio103625_track_titles);
			intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID,
					R.array.Radio103625_track_descriptions);
			intent.putExtra(EXTRA_TRACK_TYPES_RES_ID,
					R.array.Radio103625_track_types);
            intent.putExtra(MANAGER_EXTRA_FILENAME, PLAYLIST_JSON_FILE_NAME);
            intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
			startService(intent);
            // Stays visible until the receiver calls hideRefreshProgress on PLAYLIST_EXPANDED or
            // ERROR_EXPANDING, or until onStop.
            showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
            // restore the list position (which may not otherwise happen)
            refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
        // The mode saved by setPlaylistMode comes first; without one, the lists' own modes decide.
        String savedMode = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // PlaylistMode.valueOf throws IllegalArgumentException if the stored name matches no
        // constant.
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
     * Stores the first visible row and its top offset in activity-private preferences, which
     * refreshList reads back. For example, with the third row scrolled 12 px above the list top,
     * it stores listIndex 2 and listTop -12.
     */
    private void savePosition() {
        // get position from top of first item
        int index = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top = itemView == null ? 0 : itemView.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                // The player state name and the current index are added only when a playlist
                // exists; the list position is saved either way.
                if (playlist != null) {
                    String state = playlist.getPlayerState().name();
                    prefsEditor.putString("playerState", state);
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }


    // Return true if the audio service is currently playing this type of track
    final boolean isPlayingThisPlaylist() {
        // Returns false when either side is missing. Otherwise the playlists are compared with
        // isSamePlaylist, so two different objects can still match.
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text while it has a current track, skipping the R.string.no_track
     * placeholder. Otherwise it uses the local current item when the current index is not -1, and finally the
     * name from ActionBarHelper.getAppTitle(this, themeId). It always returns a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShowUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                // For example, now-playing "Song" with a visible URI gives listening_to formatted
                // with "Song", then a space, then the URI.
                text = text + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    // Show the progress indicator in the refresh action, or remember to show it
    // once the action is available
    private void showRefreshProgress() {
        // If the item exists, the progress view is set at once and the pending flag is cleared.
        // Otherwise the flag waits for onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

	/**
	 * The item id carries the list position, so listOffset is added back to get the playlist
	 * index, and the group id picks the action. An id of -1 and any unknown group go to the
	 * superclass. Every handled group returns true, even when its checks let it do nothing.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean r;
		int id = item.getItemId();
		if (id != -1) {
            int index = listOffset + id;
            switch (item.getGroupId()) {
                case 1:
                    // ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // notification sound
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                // Get the text to be shared
                                String nowPlayingText = getNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and shows the progress dialog; onPrepareDialog then starts the
                // metadata loader for trackInfoItem.
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_TASK_PROGRESS);
                        }
                    }
                    break;
                case 11:
                    // download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded.
                        // Without a bound cache service, AudioCacheService is started with an
                        // intent instead, and AUTOPLAY carries the same choice as the direct call.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            String fileId = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.download(fileId, false, true);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", fileId);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    // download without playing
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            String fileId = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.download(fileId, false, false);
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", fileId);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // cache
                    if ((playlist != null) && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // play
                    playTrack(index);
                    break;
                case 15:
                    // play from queue
                    playTrack(index);
                    break;
                case 16:
                    // pause if this track is in the playing list
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent intent =
                                new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    // stop if this track is in the playing list
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoResume(false);
                        Intent intent =
                                new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // load this track offline
                    if (audioService != null && playlist != null) {
                        boolean loadingOffline;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.releaseCurrentTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            loadingOffline = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            loadingOffline = true;
                        } else {
                            loadingOffline = false;
                        }
                        if (loadingOffline) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // delete the cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("net.mivorio.dev260045.app472732.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            r = true;
        } else {
            r = super.onContextItemSelected(item);
        }
		return r;
	}

	/**
	 * Inflates the control stub, wires the play, pause and stop buttons to onClick, and themes the
	 * action bar. It restores track info and title state from the bundle, then obtains a playlist
	 * unless the manager is already loading or expanding one. The playlist comes either from a
	 * manager load or directly from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controlView = controlStub.inflate();
            // If inflation yields no view, the stub is hidden.
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView statusTextView = (TextView)controlView.findViewById(R.id.track_title);
                if (statusTextView != null) {
                    // ColorParser.parseColor may throw IllegalArgumentException; the default text color
                    // then stays.
                    try {
                        statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // no reason to change style if color not valid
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
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }
		// required for the context menu
		ListView list = getListView();
		registerForContextMenu(list);

		// semi-transparent dark gray background frosting
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }
        // True when the activity was recreated while track info was being fetched, which forces an
        // immediate refresh below.
        boolean loadingTrackInfo = false;
        if (savedInstanceState != null) {
            // extract track info state variables
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // if we rotated while showing DIALOG_TASK_PROGRESS
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                loadingTrackInfo = true;
            }
            // extract stateful values used by track info dialogs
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
        // Reset so that refreshList starts no track until something sets it again.
        pendingSync = false;
        // Don't expand or load a playlist that is being managed
        if (!Radio103625_PlaylistManager.isLoadingOrExpanding(this)) {

            // check if the audio resources have expandable files
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio103625_track_types,
                            R.array.Radio103625_track_files);
            if (playlistExpandable) {
                // show the refresh icon in the action bar
                needRefreshAction = true;
                // ONE_DAY is 86,400,000 ms. With track info showing or loading, the age limit
                // drops to 0.
                long maxAgeMilliseconds = ONE_DAY;
                if (showingTrackInfo || loadingTrackInfo) {
                    // refresh immediately while showing or getting track info
                    maxAgeMilliseconds = 0;
                }
                // this always calls the playlist manager, even if it is not necessary
                // to expand a new playlist
                loadPlaylist(maxAgeMilliseconds);
            } else {
                // if no files require expansion, make a playlist here
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio103625/radio_playlist_472732_260045_103625")
                        .setTrackResources(this,
                                R.array.Radio103625_track_files,
                                R.array.Radio103625_track_titles,
                                R.array.Radio103625_track_descriptions,
                                R.array.Radio103625_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                // A resource-built playlist leaves playlistExpandable false, so onStop and
                // onRestart skip the manager for it.
                refreshList(list);
            }
		} else {
            // After recreation, the flags restored from the bundle are kept; on a fresh start they
            // are recomputed here.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio103625_track_types,
                                R.array.Radio103625_track_files);
                // always display refresh icon if the playlist is expandable
                needRefreshAction = playlistExpandable;
            }
            if (Radio103625_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);
        AudioServiceHelper.initialize(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
	}

	/**
	 * Entries use the raw list position as item id and the action number as group id;
	 * onContextItemSelected adds listOffset back. No entries are added for an invalid index. With
	 * the initial flags, only track info (when the item exists) and share appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + listOffset;
        boolean isValidIndex = playlist != null && playlist.isValidIndex(itemIndex);
		if (isValidIndex) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
				menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs hasTelephony() to be true.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.createAboutDialog(this);
			break;
        case DIALOG_TRACK_INFO: {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can read
            // its scroll offset.
            trackInfoView =
                    inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetOnClickListenerAlt(this))
                    .setOnCancelListener(new ResetOnCancelListenerAlt(this))
                    .create();
            }
            break;
        case DIALOG_TASK_PROGRESS: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
            }
            break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

    /**
     * The share provider receives its intent only here, so its text reflects the track at the
     * moment the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // You can set a custom file name to avoid saving on top of another app.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    // Set an intent to get called when the user chooses components to share to
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // add default items
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is captured for showRefreshProgress, and a progress request made before the
        // menu existed is replayed now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task and drops the references to the item, the service and
     * the frosting view images.
     */
    @Override
    protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
		audioService = null;
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // adjust the position by the list offset
        int index = listOffset + position;
        // A negative index after the offset is added is ignored and plays nothing.
        if (index >= 0) {
            playTrack(index);
        }
		super.onListItemClick(l, v, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                r = true;
                break;
            case R.id.refresh:
                // The list position is saved first so that refreshList can restore it when the
                // expanded playlist arrives.
                savePosition();
                expandPlaylist();
                r = true;
                break;

            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                }
                r = true;
                break;

            // The shuffle items leave r false, so they still fall through to ActionBarHelper and
            // the superclass. The repeat items count as handled only when a playlist exists.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    r = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    r = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    r = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                r = true;
                break;
            default:
                break;
        }
        // Short-circuit evaluation means an item handled in the switch reaches neither the helper
        // nor the superclass. Otherwise the helper is asked first, then the superclass.
        if (r || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item))) {
            r = true;
        }
        return r;
    }

    @Override
    protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
        // always save the list position here
        savePosition();
        retainingConfig = false;
    }

    /**
     * Track info dialog state. trackInfoItem is the item whose metadata is being fetched, and the
     * string fields hold the fetched values. All are carried across recreation by
     * onSaveInstanceState and onCreate, and onDestroy cancels infoTask.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    TrackInfoTask infoTask;

    /**
     * For DIALOG_TRACK_INFO, each metadata field's heading, separator and text are shown when the
     * value is non-empty and hidden otherwise, so only known fields appear. For
     * DIALOG_TASK_PROGRESS, the loader for trackInfoItem is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set and the dialog view exists;
            // otherwise the view keeps whatever it showed before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scroller =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToPositionTaskAlt(this, scroller));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TASK_PROGRESS) {
            // The loader is chosen by isLiveStream() and then isAsset(). Each loader reports back through the
            // callback built for trackItem.
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                if (trackItem.getTrackType().isLiveStream()) {
                    trackInfoItem = trackItem;
                    TrackMetadataCallback trackMetadataCallback =
                            new TrackMetadataCallback(this, trackItem);
                    StreamMetadataTask trackInfoLoader = new StreamMetadataTask(trackMetadataCallback);
                    infoTask = trackInfoLoader;
                    trackInfoLoader.execute(new String[] { trackItem.getUri() });
                } else {
                    trackInfoItem = trackItem;
                    TrackInfoCallbackAlt2 trackInfoCallback =
                            new TrackInfoCallbackAlt2(this, trackItem);
                    if (trackItem.isAsset()) {
                        MetadataLoader metadataLoader = new MetadataLoader(trackInfoCallback);
                        infoTask = metadataLoader;
                        try {
                            String assetName = trackItem.getUri();
                            String folderName = playlist != null ? playlist.getAssetFolder() : null;
                            String pathName = assetName;
                            // For example, folder "music" with asset "a.mp3" gives "music/a.mp3";
                            // a null or empty folder uses the asset name alone.
                            if (folderName != null && !"".equals(folderName)) {
                                pathName = folderName + '/' + assetName;
                            }
                            AssetFileDescriptor afd =
                                    getAssets().openFd(pathName);
                            metadataLoader.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTaskAlt(
                                        this, trackItem));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(trackInfoCallback);
                        infoTask = fileInfoTask;
                        fileInfoTask.execute(new String[] {trackItem.getUri()});
                    }
                }
            } else {
                // With no item to look up, the error task is posted instead of starting a loader.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorTaskAlt(this));
                }
            }
        }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Bound to the looper of the thread that creates the activity; onPrepareDialog posts its
	 * follow-up tasks through it.
	 */
	private final Handler handler = new Handler();

    /**
     * Acts only for expandable playlists. An EXPANDED status runs expandPlaylist again, and a
     * SAVED status reloads with a one-day age limit. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            // check for an update to the stored playlist
            PlaylistStatus status = Radio103625_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMilliseconds = ONE_DAY;
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is taken here; onCreate reads the rest of the same bundle.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
    protected void onResume() {
        super.onResume();
        // restore list state
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets retainingConfig, which onPause resets to false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match those read in onCreate and onRestoreInstanceState, and the
     * saved list state is also kept in listState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // save any track information locally so it does
        // not have to be retrieved again
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // save track info
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    /**
     * The player is bound only when neither flag is set, so repeated starts do not bind twice. The
     * cache service is bound on every start to match the unconditional unbind in onStop. Each
     * receiver is registered only while its field is null, and onStop sets the fields back to
     * null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

		// set theme based on preferences
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // read the source type each time the activity starts
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
		// start play service
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.START", null,
					this, AudioService.class);
			// PLAYER_TYPE 3 is the same value that the play button sends in onClick.
			intent.putExtra("net.mivorio.dev260045.app472732.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// register for notification of player state changes
		if (audioServiceReceiver == null) {
			IntentFilter filter =
					new IntentFilter("net.mivorio.dev260045.app472732.broadcast.STATE_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.POSITION_CHANGED");
			filter.addAction("net.mivorio.dev260045.app472732.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev260045.app472732.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103625$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(RINGTONE_SET_MESSAGE);
            filter.addAction(ERROR_SET_RINGTONE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio103625$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(MANAGER_PLAYLIST_LOADED_MESSAGE);
            filter.addAction(MANAGER_PLAYLIST_NOT_LOADED_MESSAGE);
            filter.addAction(MANAGER_PLAYLIST_SAVED_MESSAGE);
            filter.addAction(MANAGER_PLAYLIST_EXPANDED_MESSAGE);
            filter.addAction("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio103625$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

		// Fills the title, time and buttons at once when the service is already connected and
		// holds this playlist; otherwise nothing changes.
		updateNowPlaying();
    }

	/**
	 * Does nothing unless the service exists and holds this playlist. In that case it shows the
	 * title (only while the title view is not yet cached), the position and the button state.
	 */
	final void updateNowPlaying() {
        boolean isNowPlaying = audioService != null &&
                isPlayingThisPlaylist();
        if (isNowPlaying) {
            boolean nowPlaying = audioService.hasCurrentTrack();
            if (nowPlaying) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getCurrentPosition();
                // -1 from getCurrentPosition() is shown as "0:00".
                if (pos != -1) {
                    setTimeText(TimeFormatter.formatTime(pos));
                } else {
                    setTimeText("0:00");
                }
                
                boolean isPlaying = audioService.isPlaying();
                // The time view reruns progressUpdater 1000 ms later, but only while isPlaying() is true.
                if (isPlaying) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                // show 0:00 if no time is specified
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
	}

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is busy, cancels
     * loadTask, unbinds both services and unregisters all three receivers. It then drops the
     * cached title and seek bar views and hides the refresh progress. The cache service is unbound
     * unconditionally, so it relies on onStart having bound it.
     */
    @Override
    protected void onStop() {
		super.onStop();
        // save the playlist
        if (playlistExpandable &&
                !Radio103625_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
		// stop service notifications
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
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
        trackTitleView = null;
        seekBar = null;
        // hideRefreshProgress also clears progressVisible, so a pending progress request does not
        // outlive the stop.
        hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

    @Override
    protected void onUserLeaveHint() {
    }

	/**
	 * Added to list positions to get playlist indexes in onListItemClick and both context menu
	 * methods.
	 */
	private int listOffset;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	static final long ONE_DAY = 24L * 60L * 60L * 1000L;

    /**
     * Hands the activity's playlist to the manager through setCurrentPlaylist. The SAVE intent
     * itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(MANAGER_ACTION_SAVE, null, this, Radio103625_PlaylistManager.class);
        intent.putExtra(MANAGER_EXTRA_FILENAME, PLAYLIST_JSON_FILE_NAME);
        Radio103625_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageButton pauseButton;
    private int screenRotation = -1;

    SeekBar seekBar;

    private ImageView backgroundFrosting;

    /**
     * Runs BlinkTaskAlt for the paused time display; startTimeBlink and stopTimeBlink switch it on
     * and off.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkTaskAlt(this));

    // Periodically updates the playing time display
    Runnable progressUpdater = new ProgressUpdaterAlt(this);

	// ServiceConnection definition for external audio playback service
	private ServiceConnection playerConnection = new PlayerServiceConnection4(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);

    // Helpers used by the broadcast receivers and listeners

    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static void refreshList(Radio103625 radio, ListView list) {
        radio.refreshList(list);
    }

    /**
     * Returns a fixed false.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }

    // Return true if the cache service has a file for this uri
    static boolean isCachedFileAvailable(Radio103625 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    // Sync a newly loaded playlist with the playlist of the audio service
    static void syncPlaylist(Radio103625 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(radio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // For example, if the service index is 4 but that entry differs from
                    // getCurrentItem(), and the item is not found by identity but found by URI at
                    // 2, newPlaylist's index becomes 2.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // short-circuit search if current item is the current source item
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOfItem(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index still -1 after both searches leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.notifyPlaylistChanged();
        }
    }

    static void updatePlayButtons(Radio103625 radio, boolean playing) {
        radio.updatePlayButtons(playing);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * Clears trackInfoItem and returns null.
     */
    static AudioItem clearTrackInfoItem(Radio103625 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static boolean isAudioCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio103625 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Fixed OFF, independent of the REPEAT_MODE preference.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearInfoTask(Radio103625 radio) {
        radio.infoTask = null;
        return null;
    }

    static void setTrackTitle(Radio103625 radio, String status) {
        radio.setTrackTitle(status);
    }

    static void setTimeText(Radio103625 radio, String timeText) {
        radio.setTimeText(timeText);
    }

    /**
     * Needs both the timer and the time view; after stopping, the view is set visible again.
     */
    static void stopTimeBlink(Radio103625 radio) {
        if (radio.progressTimer != null && radio.timeCurrentView != null) {
            radio.progressTimer.stopBlinking();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // clear seek bar and time display
    static void resetSeekBar(Radio103625 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void startTimeBlink(Radio103625 radio) {
        if (radio.progressTimer != null) {
            radio.progressTimer.startBlinking();
        }
    }

    static void playFirstTrack(Radio103625 radio) {
        radio.playTrack(0);
    }

    /**
     * Clears pendingSync and returns false.
     */
    static boolean clearPendingSync(Radio103625 radio) {
        radio.pendingSync = false;
        return false;
    }

    static PlaylistLoadTask clearLoadingTask(Radio103625 radio) {
        radio.loadingTask = null;
        return null;
    }

}
