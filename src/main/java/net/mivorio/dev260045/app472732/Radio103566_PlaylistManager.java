/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, and saves it back, each as a queued action that the IntentService worker thread
 * handles one at a time. A static current playlist links the actions: LOAD and EXPAND replace it
 * on success, EXPAND builds on it and SAVE writes it out, so EXPAND and SAVE need an earlier LOAD
 * or setCurrentPlaylist call. Each action records its progress through setStatus in private shared
 * preferences, which the static readStatus helpers let other components query, and results go out
 * as broadcasts in the default category. CANCEL is caught in onStartCommand on the main thread and
 * reaches the running store or builder through volatile fields.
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

public class Radio103566_PlaylistManager extends IntentService {

    //  Static data.

    private static Playlist currentPlaylist;

    //  Instance data.

    private volatile PlaylistStore fileStore;
    /**
     * Builder of the latest EXPAND, kept in a field so onStartCommand and onDestroy can cancel it
     * while onHandleIntent is inside build(). These volatile fields are written on the main thread
     * and read on the worker thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL and not cleared afterwards, so once set every later LOAD on this
     * instance reports CANCELLED_LOADING, and an EXPAND with a base playlist reports
     * CANCELLED_EXPANDING without building.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast send it, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //  Constructor.

    public Radio103566_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Radio103566_PlaylistManager");
    }

    /**
     * The playlist sits in a static field, so it outlives any one service instance; EXPAND takes
     * it as its base and SAVE writes it out.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file loaded and is fresh. The status then says why: STALE, NOT_FOUND
     * or ERROR_LOADING. It stays LOADING if the store reported cancellation without throwing.
     */
    private Playlist loadPlaylist(String pathToPlaylistFile, long maxAgeInMillisecs) {
        // A new store per load replaces any earlier one, so a CANCEL from onStartCommand marks the
        // store of the load now running.
        fileStore = new PlaylistStore();
        Playlist playlist = null;

        try {
            // The time is read before the file, so the time spent loading is not counted in the
            // age.
            long now = System.currentTimeMillis();

            fileStore.loadFromFile(this, pathToPlaylistFile);

            if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                //  A non-positive maximum age means the stored playlist never goes stale.
                long age = now - fileStore.timestamp;
                // With the one-day default of 86400000, a timestamp 90000000 ms old gives an age
                // over the limit, so STALE and null; a timestamp in the future gives a negative
                // age, also STALE; a maximum age of 0 skips the test and the playlist is built.
                if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = fileStore.buildPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (fileStore.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException, so a missing file is
            // reported as NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads what setStatus committed, using the same preferences name and STATUS key, so it works
     * from any component and after the service has stopped; with nothing stored it returns
     * UNKNOWN. valueOf needs the stored string to name a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;
        prefs = contextWrapper.getSharedPreferences(
                "net.mivorio.dev260045.app472732.Radio103566.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sends the current status field, so callers set the error status first; FILENAME and
     * PLAYLIST_ID are added only when non-null, so an empty path is still sent.
     */
    private void broadcastError(String pathToPlaylistFile, String sidOfPlaylist) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
        if (pathToPlaylistFile != null) {
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", pathToPlaylistFile);
        }
        if (sidOfPlaylist != null) {
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", sidOfPlaylist);
        }
        sendBroadcast(intent);
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio103566_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Rejects a null playlist or a null or empty path with ERROR_SAVING before any store is made.
     * Otherwise it sets SAVING before creating the store, which keeps onDestroy from cancelling
     * it, then reports SAVED with PLAYLIST_SAVED, or ERROR_SAVING on any IOException.
     */
    private void savePlaylist(Playlist playlist, String pathToPlaylistFile) {

        if (playlist == null || pathToPlaylistFile == null || "".equals(pathToPlaylistFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pathToPlaylistFile, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces fileStore, so a CANCEL arriving now marks this save store.
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.saveToFile(this, pathToPlaylistFile);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", pathToPlaylistFile);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(pathToPlaylistFile, null);
                }
            }
        }
    }

    /**
     * Updates the field and writes with commit(), which is synchronous, so a readStatus call made
     * after this returns sees the new value; the preferences name must stay identical to the one
     * in readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs;
        prefs = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * These helpers read only the persisted status, so a value left by an instance that stopped
     * mid-task stays until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is left to finish; in any other state a pending or running store
        // is marked CANCELLED directly through its taskState.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.taskState = TaskState.CANCELLED;
                }
            }
        }
        // The builder is cancelled whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD sets LOADING first so isLoadingOrExpanding sees it for the whole load, then
            // rejects a null or empty path.
            if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String pathToPlaylistFile = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                //  Defaults to one day.
                long maxAgeInMillisecs = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (pathToPlaylistFile == null || "".equals(pathToPlaylistFile)) {
                    //  Show error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(pathToPlaylistFile, null);
                } else {
                    //  Build the playlist object.
                    Playlist playlist = loadPlaylist(pathToPlaylistFile, maxAgeInMillisecs);
                    // Cancellation wins over a result: even a loaded playlist is dropped and
                    // currentPlaylist left unchanged if the flag, the store, or a builder left by
                    // an earlier EXPAND reports cancellation.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        //  Cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(pathToPlaylistFile, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            //  Raise event.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The new playlist is published before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets it.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", pathToPlaylistFile);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        //  Not loaded. Raise event.
                        Intent broadcastIntent = new Intent();
                        // STATUS carries the reason loadPlaylist set, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", pathToPlaylistFile);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND requires a current playlist from an earlier LOAD, EXPAND or
                // setCurrentPlaylist; without one it sends an error carrying only STATUS.
                setStatus(PlaylistStatus.EXPANDING);
                //  Expanded playlist is to be built from current playlist.
                Playlist basePlaylist = getCurrentPlaylist();
                if (basePlaylist == null) {
                    //  No base playlist specified. Show error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String sid = basePlaylist.getId();
                    // Each of the four array ids must be supplied: with the default 0,
                    // getStringArray finds no resource and throws Resources.NotFoundException on
                    // the worker thread.
                    int filesResourceArrayId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceArrayId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceArrayId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracksResourceArrayId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String pathToPlaylistFile = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                    // A save needs the flag and a path that is not empty; a missing path is null,
                    // passes the empty-string test, and ends in savePlaylist as ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(pathToPlaylistFile) && intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    //  Build the playlist object.
                    Playlist playlist = null;
                    // A CANCEL already received skips building; playlist stays null, and the final
                    // guard on CANCELLED_EXPANDING stops an extra ERROR_EXPANDING.
                    if (cancelled) {
                        //  Cancelled. Raise error.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sid);
                    } else {
                        //  Retrieve resources if any that will be used as input to build the expanded playlist.
                        if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The builder is stored in the field before build(), so a CANCEL
                                // during the build can reach it.
                                expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());
                                if (expander != null) {
                                    String[] trackFiles = resources.getStringArray(filesResourceArrayId);
                                    String[] trackTitles = resources.getStringArray(titlesResourceArrayId);
                                    String[] trackDescriptions = resources.getStringArray(descriptionsResourceArrayId);
                                    String[] trackTypes = resources.getStringArray(tracksResourceArrayId);

                                    // The expanded playlist keeps the base id, title, description,
                                    // metadata, tracks and options, then gets the tracks from the
                                    // four resource arrays appended.
                                    playlist = expander.
                                            setDescription(basePlaylist.getDescription()).
                                            withMetadata(basePlaylist.getMetadata()).
                                            setTracks(basePlaylist.getTracks()).
                                            setOptions(basePlaylist.getOptions()).
                                            addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).
                                            build();
                                }
                            }
                        }
                    }

                    // Checked after building, so a CANCEL that reached the builder during build()
                    // discards any result.
                    if (expander != null && expander.isCancelled()) {
                        //  Cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sid);
                    } else if (playlist != null) {
                        //  Playlist successfully expanded.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            //  Raise event.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the base as current before the
                            // broadcast, so a following SAVE or EXPAND works on it.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // Saving moves the status on to SAVING and then SAVED or ERROR_SAVING,
                            // so EXPANDED stays the final status only when no save is asked for.
                            savePlaylist(playlist, pathToPlaylistFile);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        //  Not expanded. Show error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sid);
                    }
                }
            } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the current playlist; setting SAVING before savePlaylist also keeps
                // onDestroy from cancelling the store.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String pathToPlaylistFile = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, pathToPlaylistFile);
            } else if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.CANCEL".equals(action)) {
            //  Handled by onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //  Cancel requests are handled here so they take effect without waiting in the work queue.
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev260045.app472732.Radio103566.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread while onHandleIntent may be busy on the worker, so it
                // only sets the volatile flag and marks the live store and builder; the running
                // code sees this at its next check.
                cancelled = true;
                if (fileStore != null) {
                    fileStore.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy and its own
                // cancellation pass; the CANCEL intent is still passed to super and queued, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
