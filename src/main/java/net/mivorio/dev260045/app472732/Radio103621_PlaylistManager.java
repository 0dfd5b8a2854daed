/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a playlist file
 * through PlaylistStore and, if its timestamp is young enough, publishes it as the static current
 * playlist; EXPAND rebuilds that playlist with tracks from four string-array resources; SAVE
 * writes the current playlist to a file. Each step stores its PlaylistStatus in the instance field
 * and in private SharedPreferences, which the static helpers read, and ends with a broadcast
 * reporting the outcome. EXPAND and SAVE act on the static playlist, so they need an earlier LOAD
 * or setCurrentPlaylist. CANCEL acts at once in onStartCommand.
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

/**
 * Background service that loads, expands and saves the current playlist and
 * reports the outcome through broadcasts.
 */
public class Radio103621_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any single service instance and is shared with other code through
     * getCurrentPlaylist and setCurrentPlaylist; it stays null until a LOAD succeeds or a caller
     * sets it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread but read from onStartCommand and onDestroy on the main thread,
     * so volatile lets a cancel request see the latest task. loader holds whichever store ran
     * last, for loading or for saving.
     */
    private volatile PlaylistStore loader;
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent; LOAD checks it after loading and EXPAND before building, where it
     * turns the outcome into a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * This instance's last status, which the broadcasts read; getStatus reads the persisted copy
     * that setStatus writes alongside it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio103621_PlaylistManager() {
        super("Radio103621_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the file, then applies the age rule: maxAgeMilliSecs <= 0 accepts any timestamp,
     * otherwise the age must lie within 0..max. Example: with max 5000, a file stamped 3000 ms
     * earlier gives FRESH and a built playlist; one stamped 6000 ms earlier, or 10 ms in the
     * future (age -10), gives STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist loadedCurrentPlaylist = null;
        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // Taken before loadFromFile, so the time spent reading does not count toward the
                // file's age.
                long currentTime = System.currentTimeMillis();
                loader.loadFromFile(this, filename);
                // If the loader was not cancelled and did not fail, read the Playlist
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = currentTime - loader.timestamp;
                    // A positive maximum age rejects files that are older than it (or dated in the future)
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        loadedCurrentPlaylist = loader.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null whenever the file is stale, missing, unreadable, failed or cancelled. The status
        // set above tells which, except after a cancellation without an exception, when it stays
        // LOADING.
        return loadedCurrentPlaylist;
    }

    /**
     * Lets any component read the persisted status without binding to the service; returns UNKNOWN
     * until setStatus has committed a value. The stored value is an enum name, parsed back with
     * valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus statusRet = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", statusRet.name());
            statusRet = PlaylistStatus.valueOf(statusName);
        }
        return statusRet;
    }

    /**
     * Sends the ERROR broadcast with the current status name, so receivers learn which step failed
     * or was cancelled; the filename and playlist id extras are added only when non-null, so
     * receivers must allow for their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * Lets other code install a playlist for a later EXPAND or SAVE without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * error starts true and is cleared only after saveToFile returns, so a null playlist, a null
     * or empty filename, or an IOException all end in ERROR_SAVING plus an ERROR broadcast.
     * Success sets SAVED and sends PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Set up the PlaylistStore instance
            loader = new PlaylistStore(playlist);
            if (loader != null) {
                try {
                    // Save the Playlist to the named file
                    loader.saveToFile(this, filename);
                    error = false;
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field, then writes the enum name under STATUS with commit(), which writes
     * synchronously, so a component reacting to the broadcast that follows reads the new status
     * through getStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * Example: a persisted LOADING makes this true and isSavingOrExpanding false; a persisted
     * EXPANDING makes all three helpers true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs after stopSelf or when the system stops the service. A pending or running loader is
     * marked cancelled unless a save is in progress, so an interrupted save is not flagged as
     * cancelled; a pending or running expander is cancelled regardless of status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.taskState = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a LOAD queued before an
     * EXPAND sets currentPlaylist first. Action strings carry this class's Radio103621 prefix,
     * while the extra keys use a shared prefix without it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                // A missing max-age extra defaults to 86400000 ms; a caller can pass 0 or a
                // negative value to accept a file of any age.
                long maxAgeMilliSecs = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the result, so a playlist that did load is
                    // discarded and currentPlaylist is left unchanged when a CANCEL arrived.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        // broadcast the fact that loading was NOT successful, to listeners
                        Intent i = new Intent();
                        i.setAction("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                        // receivers can tell why no playlist arrived.
                        i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    } else {
                        if (loadedPlaylist != null) {
                            // broadcast the fact that loading was successful, so listeners can update content accordingly
                            Intent i = new Intent();
                            i.setAction("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so
                            // receivers calling getCurrentPlaylist get the new one.
                            currentPlaylist = loadedPlaylist;
                            i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                } else {
                    // A missing or empty filename fails without touching any file; the error
                    // broadcast then has no FILENAME extra when the filename was null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the shared playlist, so the build uses one source even if
                // setCurrentPlaylist runs meanwhile; playlistId is kept so later error broadcasts
                // can name it.
                final Playlist unexpandedCurrentPlaylist = currentPlaylist;
                String playlistId = null;
                if (unexpandedCurrentPlaylist != null) {
                    playlistId = unexpandedCurrentPlaylist.getId();

                    // The four ids name string arrays that are read and passed together to
                    // addTracks; 0 is used for any extra that is missing.
                    int filesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding;
                    // An empty filename switches saving off; a null filename still reads the flag,
                    // and savePlaylist then reports ERROR_SAVING.
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    Playlist expandedPlaylist = null;
                    // A CANCEL received before building skips the build and is reported here; the
                    // later status check sees CANCELLED_EXPANDING and sends nothing more, so only
                    // one error broadcast goes out.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedCurrentPlaylist.getId());
                    } else if (unexpandedCurrentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(unexpandedCurrentPlaylist.getId(),
                                    unexpandedCurrentPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Carries over id, title, description, version and both dates from
                                // the source playlist, then adds the tracks from the resource
                                // arrays.
                                expandedPlaylist = expander
                                        .setDescription(unexpandedCurrentPlaylist.getDescription())
                                        .withVersion(unexpandedCurrentPlaylist.getVersion())
                                        .withDateCreated(unexpandedCurrentPlaylist.getDateCreated())
                                        .withDateModified(unexpandedCurrentPlaylist.getDateModified())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported before building.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            // broadcast the fact that expanding the Playlist was successful, so listeners can get the result
                            Intent i = new Intent();
                            i.setAction("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing currentPlaylist before broadcasting lets receivers read
                            // the expanded playlist at once; the id extra lets them match it.
                            currentPlaylist = expandedPlaylist;
                            i.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(i);
                        }

                        // Saving happens only after a successful expand and on the same worker
                        // thread, so its SAVING, SAVED or ERROR_SAVING status follows EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    // With no current playlist, EXPAND fails at once and the error broadcast
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again and replaces it with ERROR_SAVING if
                // currentPlaylist or the filename is missing.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);

            } else if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
     * onHandleIntent is still busy with an earlier intent. The CANCEL intent is still handed to
     * super and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev260045.app472732.Radio103621.PlaylistManager.action.CANCEL".equals(action)) {

                // The flag is set first, then any existing loader is marked and any existing
                // expander cancelled, whatever their state; stopSelf then leads to onDestroy.
                cancelled = true;

                if (loader != null) {
                    loader.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Make sure the service is stopped as soon as possible after cancelling
                stopSelf();

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
