/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeps the result in a static current playlist, and announces each outcome with a broadcast under
 * its own action names. LOAD reads a file through PlaylistStore and accepts it only when its
 * timestamp is within a maximum age. EXPAND rebuilds the current playlist with PlaylistBuilder
 * plus tracks from string-array resources, optionally saving it afterwards. SAVE writes the
 * current playlist through a new PlaylistStore. Each state change passes through setStatus, which
 * persists it in private shared preferences for readStatus and its helpers, while CANCEL is
 * handled in onStartCommand ahead of the queue.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103613_PlaylistManager extends IntentService {
	/**
	 * Store for the current load or save, replaced each time; volatile because onDestroy and
	 * onStartCommand cancel it from the main thread.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Builder of the expansion in progress, held in a field so that a cancel from the main thread
	 * can reach it during build.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Static and therefore shared by all instances of this class: set by successful LOAD and
	 * EXPAND, read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Only a CANCEL intent sets this, and nothing here resets it, so it stays true for the rest of
	 * this service instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status given to setStatus, used as the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio103613_PlaylistManager() {
		super("Radio103613_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While SAVING, the store keeps running so that a write is not cut off; an active expander
		// is cancelled regardless.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
				playlistStore.taskState = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Age is measured from a time taken before the read. With the 86,400,000 ms default, a file
	 * stamped two hours back has age 7,200,000 and is FRESH, while a future timestamp gives a
	 * negative age and is STALE. A maxAgeMillis of zero or less skips the test.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist pl = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long now = System.currentTimeMillis();
				playlistStore.loadFromFile(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						pl = playlistStore.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else setStatus(PlaylistStatus.STALE);
				} else if (playlistStore.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null means not found, stale, failed, cancelled or an I/O error. The status tells which,
		// except after a cancelled load, where no status is set here.
		return pl;
	}

	/**
	 * STATUS is always set, while FILENAME and PLAYLIST_ID appear only when non-null, so receivers
	 * must handle their absence.
	 */
	private void broadcastError(String filename, String originId) {
		Intent i = new Intent();
		i.setAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
		if (originId != null)
			i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", originId);
		sendBroadcast(i);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename falls through to ERROR_SAVING. After a
	 * successful PLAYLIST_SAVED broadcast the method returns, so the error tail runs only for
	 * rejected input or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.saveToFile(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist pl;
				String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				// The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					pl = loadPlaylist(filename, maxAgeMillis);
					// A pending cancel wins over the result, so even a loaded playlist is
					// discarded and reported as CANCELLED_LOADING.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl != null) {
						if (pl != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before broadcasting, so receivers that
							// call getCurrentPlaylist get the new one.
							currentPlaylist = pl;
							broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS carries the reason left by loadPlaylist, such as NOT_FOUND, STALE
						// or ERROR_LOADING.
						broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				} else {
					// A missing or empty filename is reported as ERROR_LOADING before any file
					// access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl;
				// Copied once so that the expansion uses a single playlist even if the static
				// field is replaced during it.
				Playlist current = currentPlaylist;
				String originId = null;
				if (current != null) {
					originId = current.getId();
					// Each ID must name a string-array resource; the default 0 is not a valid
					// resource ID, and getStringArray throws Resources.NotFoundException for an
					// unknown one.
					int filesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String outputFilename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes here too; savePlaylist later rejects it with
					// ERROR_SAVING.
					if (!"".equals(outputFilename))
						saveAfterExpanding = intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						pl = null;
					} else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(current.getId(), current.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The new playlist copies the current one's ID, title,
								// description, creation date, image URL and tracks, then appends
								// the four resource arrays through addTracks.
								pl = expander
								.setDescription(current.getDescription()).withDateCreated(current.getDateCreated()).setImageUrl(current.getImageUrl()).setTracks(current.getTracks())
								.addTracks(files, titles, descriptions, trackTypes).build();
							} else pl = null;
						} else pl = null;
					} else pl = null;

					// A cancel that reached the builder during build overrides any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originId);
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(broadcast);
						}
						// The save runs after the EXPANDED broadcast, and savePlaylist moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(pl, outputFilename);
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originId);
					}
				} else {
					// With no current playlist there is nothing to expand, and the error has no
					// filename or ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist answers with ERROR_SAVING if there is no current playlist or no
				// filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
					intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME"));
			} else if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel takes effect
			// immediately: the flag is set, the store and builder are marked cancelled, and the
			// service stops.
			if ("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null)
					playlistStore.taskState = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// All intents, CANCEL too, still go to IntentService for queuing; onHandleIntent ignores
		// CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * commit writes synchronously, so readStatus elsewhere sees the value once this returns; the
	 * enum name is stored for valueOf to read back.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences pref = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts, since an expansion may finish with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * When nothing has been stored yet, the result is UNKNOWN. valueOf throws
	 * IllegalArgumentException for a string that is not a PlaylistStatus name, and setStatus
	 * writes only such names.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus pm = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103613.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			pm = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return pm;
	}
}
