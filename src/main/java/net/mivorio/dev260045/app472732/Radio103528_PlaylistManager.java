/*
 * Runs playlist work on the IntentService's single worker thread, one intent at a time. LOAD reads
 * a saved playlist and checks its age, EXPAND appends tracks from four string-array resources,
 * SAVE writes the current playlist, and CANCEL stops work. The playlist is held in a static field,
 * so EXPAND and SAVE act on whatever the last successful LOAD or EXPAND, or a setCurrentPlaylist
 * call, left there. Each step records a PlaylistStatus in a field and in a private preferences
 * file, which the static helpers read, and reports its outcome by broadcast.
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

public class Radio103528_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read in onDestroy on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStore playlistStore;
	/**
	 * Set by CANCEL and never cleared, so every later LOAD or EXPAND handled by this instance is
	 * reported as cancelled; a new instance starts with false.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives the service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;

	public Radio103528_PlaylistManager() {
		super("Radio103528_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a built playlist only when the file loads, the store reports neither cancel nor
	 * failure, and the data is fresh. Every other path returns null and leaves the reason in
	 * status.
	 */
	private Playlist loadPlaylist(String filename,
			long maxPlaylistStalenessMilliseconds) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {

				// GET CURRENT TIME SO THAT WE CAN DETERMINE PLAYLIST STALENESS
				long now = System.currentTimeMillis();

				// ATTEMPT TO LOAD THE PLAYLIST

				playlistStore.loadFromFile(this, filename);

				// IF THE LOADING PROCESS HASN'T BEEN CANCELLED, UPDATE THE
				// PLAYLIST.

				if (playlistStore.isCancelled() || playlistStore.isFailed()) {

					// PROCESS WAS CANCELLED, FALL THROUGH SO THAT IT CAN BE
					// HANDLED.
					setStatus(playlistStore.isCancelled() ? PlaylistStatus.CANCELLED_LOADING
							: PlaylistStatus.ERROR_LOADING);

				} else {

					// CHECK PLAYLIST STALENESS - IF MAXIMUM AGE IN MILLISECS IS
					// 0 OR LESS
					// THE PLAYLIST NEVER GOES STALE.

					long age = now - playlistStore.timestamp;
					// A negative age means the stored timestamp is later than now, and that also
					// counts as stale. With the one-day default of 86,400,000 ms, a file saved 25
					// hours ago gives an age of 90,000,000 and is STALE, while one saved an hour
					// ago gives 3,600,000 and is FRESH.
					if (maxPlaylistStalenessMilliseconds > 0
							&& (age < 0 || age > maxPlaylistStalenessMilliseconds)) {

						// PLAYLIST IS STALE. TELL THE CALLER.
						setStatus(PlaylistStatus.STALE);
					} else {

						// PLAYLIST DESERIALISED OK AND ISN'T STALE. ASSEMBLE IT
						// & AMEND THE STATUS.

						playlist = playlistStore.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fne) {
				// This catch must come before the IOException one: FileNotFoundException is a
				// subclass, and Java rejects a catch made unreachable by an earlier, broader one.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return (playlist);
	}

	/**
	 * Reads the same preferences file and key that setStatus writes, and returns UNKNOWN if
	 * nothing was ever written. The value persists after the service is gone, so a process killed
	 * mid-task leaves LOADING, EXPANDING or SAVING behind for these helpers to report.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
				"net.mivorio.dev260045.app472732.Radio103528.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPrefs != null
				&& sharedPrefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
			// constant.
			result = PlaylistStatus
					.valueOf(sharedPrefs.getString("STATUS",
							PlaylistStatus.UNKNOWN.name()));
		}
		return (result);
	}

	private void broadcastError(String filename, String playlistId) {

		// ERROR OCCURRED, BROADCAST MESSAGE

		Intent loadBroadcast = new Intent();
		loadBroadcast
				.setAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.ERROR");
		loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// This extra takes the status field rather than a parameter, so every caller sets the
		// failure status before broadcasting.
		loadBroadcast.putExtra(
				"net.mivorio.dev260045.app472732.PlaylistManager." + "extra.STATUS",
				status.name());
		if (filename != null) {
			loadBroadcast.putExtra(
					"net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			loadBroadcast
					.putExtra(
							"net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}
		sendBroadcast(loadBroadcast);

		return;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the store and ends in ERROR_SAVING. An
	 * IOException takes the same error path, because PLAYLIST_SAVED is sent only after saveToFile
	 * returns.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.saveToFile(this, filename);

					setStatus(PlaylistStatus.SAVED);
					saved = true;
					Intent broadcastSave = new Intent();
					broadcastSave
							.setAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastSave.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastSave
					.putExtra(
							"net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(broadcastSave);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		// IF ERROR OCCURRED, BROADCAST MESSAGE
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

		return;
	}

	/**
	 * commit writes on the calling thread, so the new value is stored before any broadcast that
	 * follows is sent.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"net.mivorio.dev260045.app472732.Radio103528.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left alone while status is SAVING, so a save in progress is not cut short; a
		// pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.taskState = TaskState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * An unknown action or a null intent does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		int filesResourceId;
		int titlesResourceId;
		int descriptionsResourceId;
		int typesResourceId;

		if (intent != null) {
			final String action = intent.getAction();
			if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				// The default, 24*60*60*1000 = 86,400,000 ms, fits in an int before it is widened
				// to long. A zero or negative extra turns the staleness check off.
				long maxAge = intent.getLongExtra(
						"net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation outranks a loaded playlist: even if loadPlaylist returned one,
					// it is dropped and CANCELLED_LOADING replaces the status loadPlaylist set.
					if (cancelled
							|| (playlistStore != null && playlistStore
									.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {

						// TASK WAS CANCELLED.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else {

						// IF PLAYLIST WAS LOADED OK, BROADCAST AN INTENT TO SAY
						// SO.

						if (playlist != null) {
							if (playlist != null) {
								// currentPlaylist changes only on this path, so a failed or stale
								// load keeps the previous playlist available for EXPAND and SAVE.
								Intent loadBroadcast = new Intent();
								loadBroadcast
										.setAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// SAVE PLAYLIST TO IN-MEMORY HOLDER SO THAT IT
								// CAN
								// BE EXPANDED SUBSEQUENTLY.

								currentPlaylist = playlist;

								// INCLUDE FILENAME.

								loadBroadcast
										.putExtra(
												"net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(loadBroadcast);
							}
						} else {
							// The status extra is whatever loadPlaylist left: STALE, NOT_FOUND
							// or ERROR_LOADING, including when the store reported an error
							// without throwing.
							Intent loadBroadcast = new Intent();
							loadBroadcast
									.setAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							loadBroadcast
									.putExtra(
											"net.mivorio.dev260045.app472732.PlaylistManager"
													+ ".extra.STATUS", status.name());
							loadBroadcast
									.putExtra(
											"net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(loadBroadcast);
						}
					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				filesResourceId = 0;
				titlesResourceId = 0;
				descriptionsResourceId = 0;
				typesResourceId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;

				if (playlist != null) {
					playlistId = playlist.getId();
					// All four resource ids are required. A missing extra stays 0, getStringArray
					// throws Resources.NotFoundException for id 0, and nothing here catches it.
					filesResourceId = intent.getIntExtra(
							"net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResourceId = intent.getIntExtra(
							"net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResourceId = intent.getIntExtra(
							"net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					typesResourceId = intent.getIntExtra(
							"net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so a save can still be requested;
					// savePlaylist then rejects the null name with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent
								.getBooleanExtra(
										"net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}

					// CHECK TO SEE IF THE TASK WAS CANCELLED BEFORE ALLOCATING
					// ANY RESOURCES.

					if (cancelled) {
						// Cancellation is checked before the builder is made or any resources are
						// read. Clearing playlist keeps the success branch below from running.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistBuilder(
									playlist.getId(), playlist.getTitle());
							if (playlistExpander != null) {

								// LOAD THE RESOURCE ARRAYS

								String[] files = resources
										.getStringArray(filesResourceId);
								String[] titles = resources
										.getStringArray(titlesResourceId);
								String[] descriptions = resources
										.getStringArray(descriptionsResourceId);
								String[] types = resources
										.getStringArray(typesResourceId);

								// The builder starts from the current tracks, keeps the current id
								// and title, and appends the tracks from the four arrays; the
								// built result replaces the local playlist.
								playlist = playlistExpander.setTracks(playlist.getTracks())
										.addTracks(files, titles, descriptions, types).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// The status test stops a second error broadcast after the early cancel branch
					// above. A builder cancelled during the build discards its result.
					if (status != PlaylistStatus.CANCELLED_EXPANDING
							&& playlistExpander != null && playlistExpander.isCancelled()) {

						// PLAYLIST EXPANSION WAS CANCELLED.

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if (playlist != null) {

						// IF PLAYLIST WAS EXPANDED OK, BROADCAST AN INTENT TO
						// SAY SO.

						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent loadBroadcast = new Intent();
							loadBroadcast
									.setAction("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// SAVE PLAYLIST TO IN-MEMORY HOLDER SO THAT IT CAN
							// BE USED OR
							// SAVED SUBSEQUENTLY.

							setCurrentPlaylist(playlist);

							// INCLUDE PLAYLIST ID.

							loadBroadcast
									.putExtra(
											"net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());
							sendBroadcast(loadBroadcast);
						}

						// The save runs after the EXPANDED broadcast, so a failed save arrives
						// later as a separate ERROR broadcast while the expanded playlist stays
						// current.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}

					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);

			} else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.CANCEL".equals(action)) {
				// By the time this queued intent runs, onStartCommand has already set the flag and
				// cancelled the inner tasks.
				cancelled = true;
			}
		}
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL reaches a task the
		// worker is busy with instead of waiting behind it. Unlike onDestroy, it also cancels a
		// store that is saving.
		if (intent != null
				&& "net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.action.CANCEL".equals(intent
						.getAction())) {

			// FLAG THIS OPERATION AS CANCELLED, TO AVOID OVERHEAD IN
			// CASE IT IS STILL EXECUTING.

			cancelled = true;

			// CANCEL LOAD & SAVE OPERATIONS VIA THE INNER OBJECTS.
			if (playlistStore != null) {
				playlistStore.taskState = TaskState.CANCELLED;
			}

			// CANCEL EXPANDING OPERATION.
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// The CANCEL intent is still passed to super below, so it is queued as well.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
