/*
 * Loads, expands and saves one playlist held in a static field, running each request on the
 * IntentService worker thread according to the intent's action string. Each stage records a
 * PlaylistStatus in a volatile field and also commits it to SharedPreferences under "STATUS", so
 * the static helpers can read progress from any ContextWrapper without a reference to the service.
 * Outcomes go out as broadcasts (loaded, not loaded, expanded, saved or error) that carry the file
 * name, the playlist id or the status name. A CANCEL intent is handled in onStartCommand before it
 * is queued: it sets cancelRequested and cancels the current store or builder, and onHandleIntent
 * checks for that after each long step. EXPAND and SAVE act on whatever playlist a previous LOAD,
 * EXPAND or setCurrentPlaylist left in currentPlaylist.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103645_PlaylistManager extends IntentService {
	private static Playlist currentPlaylist; // Current, working copy of the playlist i.e. expanding, saving, being modified etc.
	
	private volatile PlaylistStore storage; // Store used to save and load a play-list file.
	
	private volatile PlaylistBuilder expander; // Expands tracks and builds the tracks to be played from the track descriptors provided.
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelRequested;
	
	/**
	 * Shared by every instance of the service because it is static, and null until a load, an
	 * expansion or setCurrentPlaylist fills it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Replaces the storage field before reading so that onStartCommand and onDestroy cancel this
	 * read; returns a playlist only for a successful, uncancelled read within maxAge, and
	 * otherwise returns null with the status saying why.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAge) {
		Playlist playlist = null;
		
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taken before the read, so the time spent reading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();
				storage.loadFromFile(this, fileName);
				// A failed read sets ERROR_LOADING, and a cancelled read leaves the status as the
				// caller set it, usually LOADING. Both return null.
				if (!storage.isCancelled() && !storage.isFailed()) {
					// Older than maxAge (or dated in the future): treat as stale and load nothing.
					final long age = now - storage.timestamp;
					// A maxAge of zero or less turns the age check off; with the LOAD default of
					// 86400000 ms, a file saved two hours earlier has an age of 7200000 and loads
					// as FRESH.
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {
						playlist = storage.buildPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
		    	} else if (!storage.isCancelled()) {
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
	 * Reads the persisted value, so it shows the last status set by any instance, even after the
	 * service is gone; returns UNKNOWN if nothing was ever stored, and valueOf throws
	 * IllegalArgumentException if the stored text is not an enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences settings = context.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager", 0);
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Callers set the status first, because the broadcast reports the current status field as the
	 * error reason; the file name and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		if (broadcast != null) {
			broadcast.setAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.ERROR");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
			broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
			if (fileName != null) {
				broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
			}
			if (playlistId != null) {
				broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistId);
			}
			
			sendBroadcast(broadcast);
		}
	}

	/**
	 * Lets other components provide the playlist that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty file name, goes straight to ERROR_SAVING with no write
	 * attempted.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStore(playlist);
			if (storage != null) {
		    	try {
		    		storage.saveToFile(this, fileName);
		    		setStatus(PlaylistStatus.SAVED);

		    		Intent broadcast = new Intent();
		    		if (broadcast != null) {
		    			broadcast.setAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    			
		    			broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
		    			sendBroadcast(broadcast);
		    		}
		    		
					// Returning here keeps the error tail for failures only.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}					
		// Reached for invalid arguments or an IOException from the write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	public Radio103645_PlaylistManager() {
		super("Radio103645_PlaylistManager");
	}

	/**
	 * Uses commit() rather than apply(), so the value is on disk before the method returns and an
	 * immediate readStatus sees it; the blocking write happens on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		final SharedPreferences settings = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager", 0);		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the persisted status, so this works without a reference to a running service.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {		
		// Cancel any running tasks
		if (status != PlaylistStatus.SAVING && storage != null) {
			if (storage.isRunning() || storage.isPending()) {
				storage.taskState = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * This is the main entry point of the Radio103645_PlaylistManager service which currently
	 * supports the loading, saving, and expanding, or building of a play-list.
	 * @param intent to identify action and playlist (file name) that the service should operate on
	 */
    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.LOAD".equals(action)) {
        		// Set before the file name is checked, so readers see LOADING while the work is
        		// under way.
        		setStatus(PlaylistStatus.LOADING);
        		
				final String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				// Defaults to one day when the caller gives no maximum age.
				long maxAge = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	    		Playlist playlist = null;

				if (fileName != null && !"".equals(fileName)) {
		    		playlist = loadPlaylist(fileName, maxAge);

					// Checked after the read, so a CANCEL that arrived during loading turns the
					// result into CANCELLED_LOADING even when a playlist was read.
					if (!cancelRequested && ((storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))) {
						if (playlist != null) {
							if (playlist != null) {
					    		Intent broadcast = new Intent();
					    		if (broadcast != null) {
					    			broadcast.setAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_LOADED");
					    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					    			
					    			// currentPlaylist is replaced only on a successful,
					    			// uncancelled load, and before the broadcast, so receivers see
					    			// the new playlist.
					    			currentPlaylist = playlist;
					    			broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
					    			sendBroadcast(broadcast);
					    		}
							}
						} else {
				    		Intent broadcast = new Intent();
				    		if (broadcast != null) {
				    			broadcast.setAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				    			
				    			// The status is STALE, NOT_FOUND or ERROR_LOADING.
				    			broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());			    			
				    			broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
				    			sendBroadcast(broadcast);
				    		}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} else {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(fileName, null);
				}
			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.EXPAND".equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
	    			final String playlistId = playlist.getId();
					// The caller must supply all four string-array resource ids; they are read as
					// parallel arrays of files, titles, descriptions and track types.
					final int filesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
					// A null file name passes the empty-string test, so with the flag set
					// savePlaylist runs and rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expandedPlaylist = null;
					// A cancel that came before the build starts ends the request without creating
					// a builder.
					if (cancelRequested) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
		        		broadcastError(null, playlist.getId());
		        		return;
					} else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// Kept in the expander field so a CANCEL arriving during build()
								// can reach it; the chain copies the description, category, image
								// URL and existing tracks, then appends the resource tracks.
								expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
								if (expander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									expandedPlaylist = expander.setDescription(playlist.getDescription()).
											setCategory(playlist.getCategory()).
											setImageUrl(playlist.getImageUrl()).
											setTracks(playlist.getTracks()).
											addTracks(files, titles, descriptions, trackTypes).
											build();
								}
							}
						}
					}
	
					// A cancelled builder takes precedence over any result, so a cancelled
					// expansion never replaces currentPlaylist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
				    		Intent broadcast = new Intent();
				    		if (broadcast != null) {
				    			broadcast.setAction("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				    			
				    			// Replaced before the broadcast, so receivers calling
				    			// getCurrentPlaylist get the expanded playlist.
				    			currentPlaylist = expandedPlaylist;
				    			broadcast.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
				    			sendBroadcast(broadcast);
				    		}
						}
						
						// Done after the EXPANDED broadcast, so the status then moves on to SAVING
						// and ends as SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistId);
					}
				} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.SAVE".equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		
				final String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist makes savePlaylist report ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} else if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("net.mivorio.dev260045.app472732.Radio103645.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;

				if (storage != null) {
					storage.taskState = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		
		// The superclass still queues every intent, CANCEL included, and onHandleIntent ignores
		// CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
