/*
 * Runs play-list jobs one at a time on an IntentService worker thread: LOAD reads a stored
 * play-list file and keeps it only if it is recent enough, EXPAND appends tracks from four
 * string-array resources to the play-list held in memory, and SAVE writes that play-list to a
 * file. The held play-list sits in a static field, so an expand or save only works after a load or
 * expand in the same process has stored one. Every job step records its status in shared
 * preferences, which the static query helpers read from any context, and each outcome is announced
 * by a broadcast carrying the filename, play-list id or status. A CANCEL intent takes effect in
 * onStartCommand on the main thread, raising a volatile flag and cancelling the current store or
 * builder, and the worker checks both after loading or building.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** LOAD, EXPAND, SAVE or CANCEL the active play-list. */
public class Radio103596_PlaylistManager extends IntentService {
	/**
	 * Static, so the loaded or expanded play-list outlives this service instance and is shared by
	 * every later LOAD, EXPAND and SAVE in the process.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread replaces it while onStartCommand and onDestroy, on the
	 * main thread, read it to cancel the running task.
	 */
	private volatile PlaylistStore cache = null;
	private volatile PlaylistBuilder expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never reset, so every later job on this instance
	 * takes its cancelled path.
	 */
	private volatile boolean cancelled = false;

	/** Constructs a new instance. */
	public Radio103596_PlaylistManager() {
		super("Radio103596_PlaylistManager");
	}

	/** <p>Gets the currently loaded or expanded play-list, static for this class.</p> */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the built play-list only when the file loads uncancelled, unfailed and within
	 * maxAgeMillis; otherwise it returns null and leaves the reason in the status for the caller's
	 * broadcast.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		this.cache = new PlaylistStore();

		if (this.cache != null) {
			try {
				// Captured before the load, so the file's age is measured against when the load
				// started, not when it ended.
				long timeNow = System.currentTimeMillis();

				this.cache.loadFromFile(this, filename);

				// On cancel no status is set here, so it stays LOADING; a failure sets ERROR_LOADING.
				if (!this.cache.isCancelled() && !this.cache.isFailed()) {
					long ageMillis = timeNow - this.cache.timestamp;

					// With the default one-day limit of 86,400,000 ms, a file stamped 90,000,000
					// ms ago is STALE; a stamp in the future gives a negative age and is also
					// STALE; a limit of zero or less skips the age check.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = this.cache.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!this.cache.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the last status that setStatus committed, so callers can ask about progress without a
	 * reference to the running service; with no stored value it reports UNKNOWN.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper from) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = from.getSharedPreferences(
			"net.mivorio.dev260045.app472732.Radio103596.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(
				prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Puts the current status into the intent, so callers must call setStatus before this for
	 * receivers to see why the job ended.
	 */
	private void broadcastError(String filename, String id) {
		final Intent intent = new Intent();
		intent.setAction("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", this.status.name());

		if (filename != null)
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);

		if (id != null)
			intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", id);

		sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio103596_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// An empty filename is refused here as well as a null one, with ERROR_SAVING broadcast
		// before any store is created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			this.cache = new PlaylistStore(playlist);

			if (this.cache == null)
				return;

			try {
				// Keeps the IOException handler valid for the compiler.
				if (false) {
					throw (IOException) null;
				}
				// On success the status becomes SAVED and the broadcast carries only the filename;
				// an IOException instead leaves ERROR_SAVING and an error broadcast.
				this.cache.saveToFile(this, filename);
				setStatus(PlaylistStatus.SAVED);

				final Intent intent = new Intent();
				intent.setAction("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			} catch (IOException  e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Keeps the in-memory status for this instance's broadcasts and writes the same value to
	 * shared preferences for the static query helpers.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;

		SharedPreferences prefs = getSharedPreferences(
			"net.mivorio.dev260045.app472732.Radio103596.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the stored status is already updated when the
				// next step of the job runs or a broadcast goes out.
				editor.commit();
			}
		}
	}

	/**
	 * <p>Checks if a live expansion is asynchronously in progress.</p>
	 *
	 * @param calledFrom Activity / Context which wants to know.
	 *
	 * @return true = an asynchronous expansion of the play-list is currently running.
	 */
	static boolean isExpanding(ContextWrapper calledFrom) {
		return (getStoredStatus(calledFrom) == PlaylistStatus.EXPANDING);
	}

	/**
	 * <p>Checks if a load or expand is asynchronously in progress.</p>
	 *
	 * @param calledFrom Activity / Context which wants to know.
	 *
	 * @return true = an asynchronous load or expansion of the play-list is currently running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper calledFrom) {
		// Both in-progress states count here, so a caller can wait until a load or an expansion is
		// finished before it reads the current play-list.
		PlaylistStatus status = getStoredStatus(calledFrom);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * <p>Checks if a save or expand is asynchronously in progress.</p>
	 *
	 * @param calledFrom Activity / Context which wants to know.
	 *
	 * @return true = an asynchronous save or expansion of the play-list is currently running.
	 */
	static boolean isSavingOrExpanding(ContextWrapper calledFrom) {
		PlaylistStatus status = getStoredStatus(calledFrom);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left alone so a write in progress is not interrupted; a
		// pending or running load or expansion is cancelled before the service goes away.
		if (this.status != PlaylistStatus.SAVING && this.cache != null) {
			if (this.cache.isPending() || this.cache.isRunning())
				this.cache.taskState = TaskState.CANCELLED;
		}

		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning())
				this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// The status becomes LOADING before the filename is checked, so a missing filename
			// still passes through LOADING before ERROR_LOADING.
			if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				// Default limit is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAgeMillis = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// A cancel from onStartCommand, a cancelled store or a cancelled builder from
					// an earlier expansion all turn the result into CANCELLED_LOADING, even if a
					// play-list was built.
					if (!this.cancelled && (this.cache == null || !this.cache.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// The play-list is stored before the broadcast is sent, so a
								// receiver that reads getCurrentPlaylist already sees it.
								setCurrentPlaylist(playlist);
								loadedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							// The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", this.status.name());
							notLoadedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.EXPAND".equals(action)) {
				Playlist playlist = null;
				// Expansion needs a play-list already held in the static field; without one it
				// fails at once with no id in the error broadcast.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentlyLoaded = getCurrentPlaylist();

				if (currentlyLoaded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String id = currentlyLoaded.getId();
					// The four resource ids default to 0, which names no resource, so
					// getStringArray would throw unless the sender supplies all of them.
					final int filesId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so with the flag set savePlaylist is still
					// called and then reports ERROR_SAVING; only an empty filename disables
					// saving.
					final boolean saveAfterExpanding = (!"".equals(filename)
						&& intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentlyLoaded.getId());
					} else if (currentlyLoaded != null) {
						final Resources resources = getResources();

						if (resources != null) {
							this.expander = new PlaylistBuilder(currentlyLoaded.getId(), currentlyLoaded.getTitle());

							if (this.expander != null) {
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] trackTypes = resources.getStringArray(trackTypesId);
								// The new play-list copies the id, title, description, creation
								// date, tracks and properties of the held one, then appends the
								// resource tracks after the existing ones.
								playlist = this.expander
									.setDescription(currentlyLoaded.getDescription())
									.withDateCreated(currentlyLoaded.getDateCreated())
									.setTracks(currentlyLoaded.getTracks())
									.withProperties(currentlyLoaded.getProperties())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}

					// A builder cancelled during build wins over any result, so a partly built
					// play-list is never stored or broadcast.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							setCurrentPlaylist(playlist);
							expandedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedIntent);
						}

						// Saving follows the expanded broadcast, so receivers hear
						// PLAYLIST_EXPANDED before any PLAYLIST_SAVED or save error.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						// Reached when no play-list was built and no cancel was recorded; a job
						// cancelled by the flag already broadcast its error, so the status check
						// above prevents a second one.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the play-list in the static field, so what is written is whatever the last
				// successful load or expansion left there.
				setStatus(PlaylistStatus.SAVING);

				final Playlist currentlyLoaded = getCurrentPlaylist();
				final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				savePlaylist(currentlyLoaded, filename);
			} else if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.CANCEL".equals(action)) {
				// Ignore
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Runs on the main thread as soon as the intent arrives, so it can stop a job the
			// worker thread is still running instead of waiting in the queue behind it.
			if ("net.mivorio.dev260045.app472732.Radio103596.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;

				// Stop any running load or expansion.
				if (this.cache != null)
					this.cache.taskState = TaskState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();

				// Stopping the service leads to onDestroy, which again cancels any store or
				// builder that is still pending or running.
				stopSelf();
			}
		}

		// Every intent, including CANCEL, is still handed to the queue; onHandleIntent then does
		// nothing for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
