/*
 * Runs playlist loading, expansion, saving and cancellation as an IntentService, so the intents
 * are handled in turn on one background worker thread. A load reads a PlaylistStore from a file
 * and rejects it if it is too old; a fresh one becomes the static current playlist, which expand
 * and save both use. Expand appends tracks from resource string arrays and may save the result.
 * Every step records a PlaylistStatus in a field and in private SharedPreferences, which the
 * static query helpers read. Each outcome is announced by a broadcast. A cancel is handled in
 * onStartCommand, which marks the running store or builder cancelled.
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

public class Radio103548_PlaylistManager extends IntentService {

    /**
     * Set on the main thread by a cancel intent and read by the worker thread, so it is volatile.
     * It is never cleared here, so it stays in force for every later load or expand on this
     * instance.
     */
    private volatile boolean cancelRequested;

    /**
     * The latest status kept in memory, sent in the error and not-loaded broadcasts and checked by
     * onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by all instances of the class. It is filled by a successful load or expand and read
     * when expanding or saving, so an expand without an earlier load reports ERROR_EXPANDING.
     */
    private static Playlist currentPlaylist;

    /**
     * The store used by the latest load or save, held so a cancel or onDestroy can flag it.
     */
    private volatile PlaylistStore playlistStorage;
    /**
     * The builder used by the latest expand, held so a cancel or onDestroy can stop it.
     */
    private volatile PlaylistBuilder playlistExpander;



    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status from preferences instead of the field, so callers with any context can
     * query it. It returns UNKNOWN when nothing is stored. A name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True while a save or an expand is the last persisted step. It reflects only what setStatus
     * last wrote.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /**
     * The name is passed to IntentService, which uses it for the worker thread.
     */
    public Radio103548_PlaylistManager() {
        super(Radio103548_PlaylistManager.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Becomes true only in the EXPAND branch, and only when the caller asks for it.
        boolean saveAfterExpanding = false;

        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                // The default 86400000 ms equals 24 hours. A value of zero or less disables the
                // age check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // Without a file name there is nothing to read, so the load fails immediately.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Checked after loadPlaylist returns, because a cancel may arrive while the
                    // file is being read. A cancel wins even if a playlist was loaded.
                    if (cancelRequested ||
                            (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if (loadedPlaylist == null) {
                        // The load ended without a playlist and without a cancel. The status extra
                        // carries the reason recorded by loadPlaylist, such as STALE or NOT_FOUND.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                    else {
                        // Playlist loaded, notify recipients.
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static slot is updated before sending, so a receiver that reads
                            // getCurrentPlaylist gets the loaded playlist. The status is still
                            // FRESH.
                            setCurrentPlaylist(loadedPlaylist);
                            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist already in the static slot.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each id defaults to 0 when the extra is missing, so callers must pass all
                    // four. The arrays are treated as parallel lists.
                    int filesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                    // A null name still passes this test, since "".equals(null) is false.
                    // savePlaylist later turns it into ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }


                    // Expand playlist.
                    if (cancelRequested) {
                        // Nulling the playlist skips the build. The CANCELLED_EXPANDING status
                        // tells the outcome check below that the error was already broadcast.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        playlist = null;
                        broadcastError(null, playlistId);
                    }
                    if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder goes into the field before the build so it can be
                            // cancelled from onStartCommand or onDestroy while building.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Copies the description, metadata, options and existing tracks,
                                // then adds the tracks from the four arrays.
                                playlist = playlistExpander
                                        .setDescription(playlist.getDescription())
                                        .withMetadata(playlist.getMetadata())
                                        .setOptions(playlist.getOptions())
                                        .setTracks(playlist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    // The order matters: an early cancel, then a cancel during the build, then a
                    // null result, then success. A mid-build cancel reports CANCELLED_EXPANDING
                    // even when build produced a playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before expanding; already reported above.
                    }
                    else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        // Playlist expanded, notify recipients.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current before the broadcast, which
                            // sends only its id.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            // The save happens after the EXPANDED broadcast, so receivers see
                            // EXPANDED first, then SAVED or an error.
                            savePlaylist(playlist, fileName);
                        }
                    }
                }
                else {
                    // With no current playlist there is no id, so the error carries no extras
                    // besides the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = getCurrentPlaylist();
                String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                // savePlaylist repeats SAVING, or records ERROR_SAVING for a null playlist or a
                // bad name.
                savePlaylist(currentPlaylist, fileName);
            }
            else if ("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel has already been handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread when an intent arrives, before it reaches the worker queue, so a
     * cancel can act on work in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (playlistStorage != null) {
                // The store is cancelled through its state field; the builder has its own cancel
                // method.
                playlistStorage.taskState = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // The cancel intent still goes to super below and is queued, and onHandleIntent does
            // nothing with it.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled, so its file is not left half written. A pending or
        // running load store and builder are cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Only cancel playlist storage if we're not saving...
            if (playlistStorage != null) {
                if (playlistStorage.isPending() || playlistStorage.isRunning()) {
                    playlistStorage.taskState = TaskState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Yields a playlist only if reading succeeds, is not cancelled and the file is within the age
     * limit. Otherwise it returns null with a status set for the caller.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;

        // Attempt to load playlist from file.
        playlistStorage = new PlaylistStore();
        if (playlistStorage != null) {
            try {
                // The time is taken before the read, so a slow read does not make the file look
                // older.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStorage.loadFromFile(this, fileName);
                // On a cancel, no status is set here, so LOADING remains and the caller reports
                // the cancel.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {

                    // Check file age.
                    long fileAgeMillis = currentTimeMillis - playlistStorage.timestamp;
                    // Example: with the 24-hour default and a file age of 90000000 ms (25 hours),
                    // the status becomes STALE and no playlist is built. A timestamp in the future
                    // gives a negative age, which is also treated as stale.
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistStorage.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist or a missing name fails with ERROR_SAVING. Otherwise a new store writes the
     * file and PLAYLIST_SAVED is broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field points later cancels and onDestroy at this save.
            playlistStorage = new PlaylistStore(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.saveToFile(this, fileName);

                    // Playlist saved, notify recipients.
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Sets the field, then stores the name for the static helpers.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences sharedPreferences = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously on the caller's thread, the worker thread in every
                // call shown.
                editor.commit();
            }
        }
    }

    /**
     * One ERROR action serves every failure, with the STATUS extra telling them apart. Because
     * that extra is read from the field, setStatus must run first. The file name and id are
     * optional extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103548.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

}
