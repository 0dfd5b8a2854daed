/*
 * Manages one playlist through a queued background service: LOAD fills a static playlist from a
 * file via PlaylistStore, EXPAND rebuilds that playlist with added resource tracks via
 * PlaylistBuilder, and SAVE writes it out. Results and failures are announced as broadcasts whose
 * actions carry this class's own prefix, while the extra keys are shared. The status is kept both
 * in a field and in its own preferences file, which the static helpers read. A CANCEL intent sets
 * a flag and cancels the live store or builder from onStartCommand, and the worker checks for that
 * after each job step.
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

public class Radio103558_PlaylistManager extends IntentService {

  /**
   * Only a successful load or expand replaces this; SAVE writes out whatever it holds when the job
   * runs.
   */
  private static Playlist playlist;
  /**
   * Volatile, as are the next fields, because the main thread writes or reads them in
   * onStartCommand and onDestroy while the worker thread uses them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile PlaylistStore playlistStore;
  /**
   * Builder of the current or last expand job, kept so cancellation can reach it.
   */
  private volatile PlaylistBuilder playlistExpander;
  /**
   * Never reset once a CANCEL sets it, so all later LOAD and EXPAND jobs in this instance end
   * cancelled.
   */
  private volatile boolean cancelled;

  static Playlist getPlaylist() {
    return playlist;
  }

  static void setPlaylist(Playlist playlist) {
    Radio103558_PlaylistManager.playlist = playlist;
  }

  /**
   * UNKNOWN is returned until setStatus writes the key; a stored string that is not a constant
   * name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager", Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
      savedStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return savedStatus;
  }

  /**
   * Based on the persisted value, so it can report LOADING or EXPANDING after the service has
   * gone, since nothing in onDestroy resets the status.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus savedStatus = readStatus(context);
    return savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus savedStatus = readStatus(context);
    return savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus savedStatus = readStatus(context);
    return savedStatus == PlaylistStatus.EXPANDING;
  }

  public Radio103558_PlaylistManager() {
    super("Radio103558_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Handles CANCEL before the intent joins the worker queue, so cancellation reaches a job that is
   * already running.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (null != intent) {
      String action = intent.getAction();
      if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (null != playlistStore) {
          playlistStore.taskState = TaskState.CANCELLED;
        }
        if (null != playlistExpander) {
          playlistExpander.cancel();
        }
        // Stops the service; onDestroy then cancels whatever store or builder is still pending or
        // running.
        stopSelf();
      }
    }
    // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // While the status is SAVING the store is left to finish; otherwise a pending or running store
    // is marked CANCELLED.
    if (PlaylistStatus.SAVING != status) {
      if (null != playlistStore) {
        if (playlistStore.isPending() || playlistStore.isRunning()) {
          playlistStore.taskState = TaskState.CANCELLED;
        }
      }
    }

    if (null != playlistExpander) {
      if (playlistExpander.isPending() || playlistExpander.isRunning()) {
        playlistExpander.cancel();
      }
    }

    super.onDestroy();
  }

  /**
   * Jobs run here one at a time in arrival order on the worker thread.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
        // Default age limit is 86,400,000 ms, one day; a value of 0 or less skips the age check.
        final long maxAgeMillis = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (null == fileName || "".equals(fileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        } else {
          final Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // A cancel seen after loading wins over any status loadPlaylist left, giving
          // CANCELLED_LOADING.
          if (cancelled || (null != playlistStore && playlistStore.isCancelled()) || (null != playlistExpander && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          } else if (null == loadedPlaylist) {
            final Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);

            sendBroadcast(notLoadedIntent);
          } else {
            if (null != loadedPlaylist) {
              final Intent loadedIntent = new Intent();
              loadedIntent.setAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // The static playlist changes only on success; other outcomes keep the previous one.
              playlist = loadedPlaylist;
              loadedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);

              sendBroadcast(loadedIntent);
            }
          }
        }
      } else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.EXPAND".equals(action)) {
        // Needs a playlist already in the static field from a LOAD or setPlaylist; without one it
        // sends an error with ERROR_EXPANDING.
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist firstPassPlaylist = getPlaylist();
        if (null == firstPassPlaylist) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          Playlist expandedPlaylist = null;
          final String expandedPlaylistId = firstPassPlaylist.getId();

          // Four parallel string-array resource ids for the added tracks; absent extras give 0.
          final int filesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
          // A null file name gets past this test and is then turned into ERROR_SAVING by
          // savePlaylist.
          final boolean saveAfter = !"".equals(fileName) && intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // A cancel that came before building starts skips creating the builder altogether.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, firstPassPlaylist.getId());
          } else if (null != firstPassPlaylist) {
            final Resources resources = getResources();
            if (null != resources) {
              // The builder is published in the field before build so the main thread can cancel
              // it while it runs.
              playlistExpander = new PlaylistBuilder(firstPassPlaylist.getId(), firstPassPlaylist.getTitle());
              if (null != playlistExpander) {
                final String[] fileNames = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                // Copies the first pass's id, title, description, creation date, type and tracks,
                // then adds the tracks from the four arrays.
                expandedPlaylist = playlistExpander
                    .setDescription(firstPassPlaylist.getDescription())
                    .withDateCreated(firstPassPlaylist.getDateCreated())
                    .setType(firstPassPlaylist.getType())
                    .setTracks(firstPassPlaylist.getTracks())
                    .addTracks(fileNames, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }

          // Cancellation during build takes priority, even if build produced a playlist.
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, expandedPlaylistId);
          } else if (null != expandedPlaylist) {
            setStatus(PlaylistStatus.EXPANDED);

            if (null != expandedPlaylist) {
              final Intent doneIntent = new Intent();
              doneIntent.setAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Set before the broadcast so getPlaylist already returns the expanded playlist when
              // receivers react.
              playlist = expandedPlaylist;
              doneIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

              sendBroadcast(doneIntent);
            }

            // Runs after PLAYLIST_EXPANDED on this thread and reports through its own SAVED or
            // ERROR broadcast.
            if (saveAfter) {
              savePlaylist(expandedPlaylist, fileName);
            }

          } else if (!cancelled) {
            // Skipped whenever the cancel flag is set, because the cancelled branch has already
            // reported the outcome.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, expandedPlaylistId);
          }
        }
      } else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.SAVE".equals(action)) {
        // Uses the static playlist as it is now; if it is null, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final Playlist playlist = getPlaylist();
        final String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, fileName);
      } else if ("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.action.CANCEL".equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Builds a playlist only from an uncancelled, unfailed store whose timestamp is within the age
   * limit; every other outcome returns null with the reason in the status. Keeping the store in
   * the field lets onStartCommand cancel it during loadFromFile.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    Playlist loadedPlaylist = null;
    long ageMillis;

    playlistStore = new PlaylistStore();
    if (null != playlistStore) {
      try {
        final long loadStartTime = System.currentTimeMillis();

        playlistStore.loadFromFile(this, fileName);

        if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {

          // Example: load start 5,000,000 and timestamp 4,000,000 give an age of 1,000,000 ms,
          // fresh under the one-day default; a timestamp after the start gives a negative age and
          // STALE.
          ageMillis = loadStartTime - playlistStore.timestamp;
          if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            loadedPlaylist = playlistStore.buildPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (playlistStore.isFailed()) {
          // Set when the store failed, even if it was also cancelled; the caller then overwrites
          // it with CANCELLED_LOADING, as its cancel check comes first.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (final FileNotFoundException e) {
        // Caught before IOException, its superclass, so a missing file gets NOT_FOUND.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return loadedPlaylist;
  }

  /**
   * Rejects a null playlist or an empty or null file name with ERROR_SAVING; otherwise saves and
   * broadcasts PLAYLIST_SAVED or an error.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if (null == playlist || null == fileName || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    } else {
      setStatus(PlaylistStatus.SAVING);

      // The new store replaces the field so a cancel targets this save; onDestroy spares it while
      // the status is SAVING.
      playlistStore = new PlaylistStore(playlist);
      if (null == playlistStore) {
          return;
      } else {
        try {
          playlistStore.saveToFile(this, fileName);

          setStatus(PlaylistStatus.SAVED);
          final Intent playlistSavedIntent = new Intent();
          playlistSavedIntent.setAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.PLAYLIST_SAVED");
          playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          playlistSavedIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
          sendBroadcast(playlistSavedIntent);
        } catch (final IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(fileName, null);
        }
      }
    }
  }

  /**
   * Shared by all failure paths; it sends the current status name, so callers set the status
   * before calling it.
   */
  private void broadcastError(String fileName, String playlistId) {
    final Intent errorIntent = new Intent();
    errorIntent.setAction("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
    if (null != fileName) {
      errorIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
    }
    if (null != playlistId) {
      errorIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(errorIntent);
  }

  /**
   * commit persists the name before returning, so readStatus reflects the change right after this
   * call.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    final SharedPreferences sharedPreferences = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103558.PlaylistManager", Context.MODE_PRIVATE);
    if (null != sharedPreferences) {
      final SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
  }

}
