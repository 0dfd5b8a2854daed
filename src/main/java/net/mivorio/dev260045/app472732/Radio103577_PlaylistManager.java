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
 *
 * Ensures an up-to-date version of the playlist is cached in internal storage
 * and available to any class in the app that needs it.
 *
 */

public class Radio103577_PlaylistManager extends IntentService {

    // The method by which other classes access the current playlist
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    /**
     * Static, so every instance and caller shares one playlist. It changes only on a successful
     * load or expansion, or through setCurrentPlaylist, so a failed load keeps the previous
     * playlist.
     */
    private static Playlist currentPlaylist;

    // Volatile so that onDestroy() and onStartCommand() can see and cancel it
    private volatile PlaylistStore storage;

    // Volatile so that onDestroy() and onStartCommand() can see and cancel it
    private volatile PlaylistBuilder expander;

    // Set to true when the CANCEL action is received
    private volatile boolean cancelled;

    /**
     * Holds the value last passed to setStatus. sendErrorBroadcast and the PLAYLIST_NOT_LOADED
     * broadcast report this field, so the status must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Radio103577_PlaylistManager() {
        super("Radio103577_PlaylistManager");
    }

    /**
     * Load a playlist into memory from the filename provided.
     *
     * Note that maxAgeMilliSecs = 0 will cause any resulting playlist to be considered
     * fresh, no matter how old it is.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        // Load the cached playlist from internal storage file
        Playlist playlist = null;
        long age = 0;

        // Assigned to the field before loading starts so that a CANCEL handled in onStartCommand,
        // or onDestroy, can cancel this store while load runs.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Save the current time before loading the storage file as the store's
                // timestamp is about to be updated from the file.
                long timeBeforeLoading = System.currentTimeMillis();

                // Now reload storage from the file system
                storage.loadFromFile(this, filename);

                // Nothing is returned if loading was cancelled or failed
                if (!storage.isCancelled() &&
                    !storage.isFailed()) {

                    // Age is measured from the time taken before load. Example: a timestamp 1,000
                    // ms earlier with maxAge 86,400,000 gives age 1,000, which is fresh. A
                    // negative age, from a timestamp ahead of the clock, counts as stale unless
                    // maxAgeMilliSecs is zero or less.
                    age = timeBeforeLoading - storage.timestamp;

                    // Return null if the playlist is stale. This is the only time stale status
                    // is set, the calling class will know from this that the playlist should be
                    // reloaded.
                    if (maxAgeMilliSecs <= 0 ||
                        age >= 0 && age <= maxAgeMilliSecs) {

                        playlist = storage.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status so receivers can tell it apart from a read
                // error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null when the file was stale, missing, unreadable or cancelled. A failed load that
        // throws nothing sets the status to ERROR_LOADING.
        return playlist;
    }

    /**
     * Retrieve the current status from the SharedPreferences
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status has been written yet.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        // The preference file name and the "STATUS" key must match those in setStatus, or readers
        // never see the written status.
        SharedPreferences preferences =
                contextWrapper.getSharedPreferences(
                        "net.mivorio.dev260045.app472732.Radio103577.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (preferences != null &&
            preferences.contains("STATUS")) {

            // valueOf needs an exact PlaylistStatus name, which setStatus writes through name().
            currentStatus = PlaylistStatus.valueOf(
                            preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        // Carries the status set just before the call, plus the filename and playlist id only when
        // they are non-null.
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // The method will bail out early if the playlist or the filename is missing
        if (playlist == null ||
            filename == null ||
            "".equals(filename)) {

            // Null and empty filenames are both rejected. A null filename leaves the FILENAME
            // extra out of the error broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);

        } else {
            // While the status is SAVING, onDestroy leaves the store alone so the file write can
            // finish.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(
                    playlist);

            if (storage != null) {
                try {
                    // Now update internal storage file
                    storage.saveToFile(this, filename);

                    // SAVED and PLAYLIST_SAVED are reached only when save returns without an
                    // IOException.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
    }

    /**
     * Update the current status in the SharedPreferences
     */
    private void setStatus(PlaylistStatus currentStatus) {
        // Kept both in the field, used by this instance's broadcasts, and in the preferences, read
        // by other classes through readStatus.
        status = currentStatus;
        SharedPreferences preferences =
                getSharedPreferences(
                        "net.mivorio.dev260045.app472732.Radio103577.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", currentStatus.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Check for the presence of the EXPANDING status in the SharedPreferences
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check for the presence of the LOADING or EXPANDING statuses in the SharedPreferences
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING ||
               currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Check for the presence of the SAVING or EXPANDING statuses in the SharedPreferences
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING ||
               currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Cancel any ongoing tasks, unless a save is in progress
        if (status != PlaylistStatus.SAVING &&
            storage != null &&
            (storage.isPending() ||
             storage.isRunning())) {
            // The store is cancelled by setting its state directly. The expander below is
            // cancelled whatever the status.
            storage.taskState = TaskState.CANCELLED;
        }
        if (expander != null &&
            (expander.isPending() ||
             expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent!=null) {

            final String action = intent.getAction();

            // IntentService handles queued intents one at a time on a single worker thread, in
            // arrival order.
            if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                // Get the supplied filename and maximum age from intent
                final String filename =
                        intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                // Defaults to one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. Zero or a negative
                // value accepts a cached file of any age.
                final long maxAge =
                        intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                (long) 24 * 60 * 60 * 1000);

                // Bail out if the supplied filename is null or an empty string
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);

                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any cancel flag wins over a loaded playlist, so a cancelled load never
                    // replaces currentPlaylist.
                    if (cancelled ||
                            (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);

                    } else {
                        if (playlist != null) {
                            if (playlist != null) {

                                // Broadcast that the playlist was loaded successfully
                                Intent intent1 = new Intent();
                                intent1.setAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers calling getCurrentPlaylist
                                // get the new playlist.
                                currentPlaylist = playlist;
                                intent1.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent1);
                            }
                        } else {
                            // Broadcast that the playlist could not be loaded
                            Intent intent1 = new Intent();
                            intent1.setAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
                            intent1.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
                            intent1.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent1);
                        }
                    }
                }
            } else {
                if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.EXPAND".equals(action)) {

                    setStatus(PlaylistStatus.EXPANDING);
                    // Expansion works on the playlist already in memory. Without a prior LOAD or
                    // setCurrentPlaylist it ends in ERROR_EXPANDING with no playlist id.
                    Playlist playlist = currentPlaylist;

                    if (playlist != null) {

                        // Captured before expansion so error broadcasts still name the playlist
                        // after the local variable is cleared.
                        String playlistId = playlist.getId();

                        // All four ids default to 0, which is no valid resource id. getStringArray
                        // throws Resources.NotFoundException for it, so callers must supply each
                        // id.
                        int fileTemplatesResId =
                                intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
                        int titleTemplatesResId =
                                intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int descriptionTemplatesResId =
                                intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        int trackTypesResId =
                                intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        String filename =
                                intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");

                        boolean save = false;

                        // A null filename passes this check, so SAVE_AFTER_EXPANDING without a
                        // filename reaches savePlaylist and ends in ERROR_SAVING.
                        if (!"".equals(filename)) {
                            save = intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        }

                        // Nothing resets cancelled, so after a CANCEL every later EXPAND in this
                        // service instance is cancelled too.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            sendErrorBroadcast(null, playlist.getId());
                            playlist = null;

                        } else {
                            if (playlist == null) {
                                playlist = null;

                            } else {
                                Resources resources = getResources();
                                if (resources != null) {
                                    // Stored in the field before building so onStartCommand and
                                    // onDestroy can cancel it during expansion.
                                    expander = new PlaylistBuilder(
                                            playlist.getId(),
                                            playlist.getTitle());
                                    if (expander != null) {
                                        String[] fileTemplates = resources.getStringArray(fileTemplatesResId);
                                        String[] titleTemplates = resources.getStringArray(titleTemplatesResId);
                                        String[] descriptionTemplates = resources.getStringArray(descriptionTemplatesResId);
                                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                                        playlist = expander.setDescription(playlist.getDescription())
                                                .withDateModified(playlist.getDateModified())
                                                .setImageUrl(playlist.getImageUrl())
                                                .setTracks(playlist.getTracks())
                                                .addTracks(fileTemplates, titleTemplates, descriptionTemplates, trackTypes)
                                                .build();

                                    } else {
                                        playlist = null;
                                    }
                                } else {
                                    playlist = null;
                                }
                            }
                        }
                        // A cancelled builder takes precedence over any playlist it returned.
                        if (expander != null && expander.isCancelled()) {

                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            sendErrorBroadcast(null, playlistId);

                        } else
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                // Broadcast that the playlist was expanded successfully
                                Intent intent1 = new Intent();
                                intent1.setAction("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the shared playlist before broadcasting and before any
                                // save.
                                currentPlaylist = playlist;
                                intent1.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(intent1);
                            }
                            // The save runs after the EXPANDED broadcast and sends its own SAVED
                            // or error broadcast.
                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, null);
                    }
                } else {
                    if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.SAVE".equals(action)) {
                        // Saves whatever playlist is current. A null playlist or a missing
                        // filename ends in ERROR_SAVING.
                        setStatus(PlaylistStatus.SAVING);
                        savePlaylist(currentPlaylist,
                                intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME"));
                    } else {
                        // CANCEL is still queued, so it arrives here after earlier work. Its
                        // effect was already applied in onStartCommand.
                        if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.CANCEL".equals(action)) {
                            // No action needed, onStartCommand set the 'cancelled' flag
                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Retrieve and interpret the passed action
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
            // effect while the worker is still busy. This is why the fields it touches are
            // volatile.
            if ("net.mivorio.dev260045.app472732.Radio103577.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.taskState = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any store or builder
                // still pending or running.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed on so IntentService queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
