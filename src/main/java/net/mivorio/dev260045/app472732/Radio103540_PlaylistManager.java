/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one at a time,
 * choosing the job from the Intent action and reporting each result as a broadcast. The loaded or
 * expanded playlist lives in a static field, so later EXPAND and SAVE requests, and code in the
 * same package, can reach it after this instance is destroyed. Each status change passes through
 * setStatus, which keeps it both in the volatile status field and in private shared preferences
 * that the static is...() helpers read from any ContextWrapper. A CANCEL request is handled in
 * onStartCommand on the main thread, which sets the cancelled flag and cancels the current store
 * or builder while the worker may still be running.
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
 * A Service in which to perform loading, expanding and saving of playlists in the background.
 * Results are reported through broadcasts.
 */
public class Radio103540_PlaylistManager extends IntentService {


    // Store the current playlist in memory so we don't have to keep
    // loading/saving it.
    private static Playlist currentPlaylist;

    // Builds the expanded playlist from the current playlist.
    private volatile PlaylistBuilder expander;

    // Class for loading and saving the current playlist.
    private volatile PlaylistStore playlistStore;

    // Getter for currentPlaylist
    static Playlist getCurrentPlaylist() {
        // Static, so the value outlives any single service instance; within this class it is
        // written only through setCurrentPlaylist, after a successful LOAD or EXPAND.
        return currentPlaylist;
    }

    // Current overall status of load/expand/save operations
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Has an instruction to cancel the Service been received?
    private volatile boolean cancelled;

    /**
     * Creates a Radio103540_PlaylistManager instance
     */
    public Radio103540_PlaylistManager() {
        // The name given to IntentService labels its worker thread, where onHandleIntent processes
        // queued Intents in turn.
        super("Radio103540_PlaylistManager");
    }

/**
 * Load a playlist from a file in internal storage.
 *
 * @param filename      The filename of the Playlist object saved in internal storage
 * @param maxAgeMillis  The maximum age of the loaded Playlist in milliseconds. If the time loaded from the file
 *                      is older than this, the Playlist object will not be returned:
 *                      the method returns a null value. Zero or less means no limit.
 */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Remains null on every path except a fresh, successful load, so the caller treats null as
        // not loaded and reads status for the reason.
        Playlist playlist = null;

        // Create a new PlaylistStore instance, used for loading the playlist.
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {

            try {

                // Reading the clock before the load keeps the file-reading time out of the
                // computed age.
                long timeNow = System.currentTimeMillis();


                // Load the playlist from file
                playlistStore.loadFromFile(Radio103540_PlaylistManager.this, filename);

                // If the store was cancelled, no status is set here and null is returned. If it
                // reports an error without throwing, status becomes ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: a timestamp three hours before timeNow gives 10800000 ms, under the
                    // default limit of 86400000 ms, so status becomes FRESH; a timestamp 30 hours
                    // back gives 108000000 ms and STALE.
                    long ageInMillis = timeNow - playlistStore.timestamp;
                    // A limit of zero or less accepts any age; otherwise a negative age, from a
                    // timestamp later than timeNow, is treated as STALE just like an age over the
                    // limit.
                    if (maxAgeMillis <= 0 ||
                            (ageInMillis >= 0 &&
                                    ageInMillis <= maxAgeMillis)) {

                        // The Playlist is built only once the age check passes, so a stale file is
                        // read but never turned into a Playlist.
                        playlist = playlistStore.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                    } else {

                        setStatus(PlaylistStatus.STALE);

                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }


            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first for
                // NOT_FOUND to be reported instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;

    }

    /**
     * Reads the status persisted by setStatus, letting any component with a ContextWrapper check
     * progress without a service reference; the value stays after the service stops. UNKNOWN comes
     * back when nothing is stored, and PlaylistStatus.valueOf throws IllegalArgumentException if
     * the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name and STATUS key here have to match those written in setStatus.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    // Broadcast a message indicating there was a problem during loading,expanding or saving.
    private void broadcastError(String filename, String playlistId) {

        // The STATUS extra is taken from the current status field, so each caller sets the failing
        // status first; FILENAME and PLAYLIST_ID are included only when non-null.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);

    }

    // Set the current playlist in memory to that being passed. Used after loading. Must be static to
    // persist when the Service is destroyed.
    static void setCurrentPlaylist(Playlist playlistArg) {
        // Called before each PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast, so a receiver calling
        // getCurrentPlaylist already gets the new playlist.
        currentPlaylist = playlistArg;
    }

    // Save the given playlist to internal storage.
    private void savePlaylist(Playlist currentPlaylistArg, String filename) {

        // A null playlist, null filename or empty filename skips straight to ERROR_SAVING with an
        // error broadcast, which is how a SAVE with nothing loaded is reported.
        if (currentPlaylistArg != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Keeping the store in the field lets onDestroy and a CANCEL in onStartCommand reach
            // it.
            playlistStore = new PlaylistStore(currentPlaylistArg);

            if (playlistStore != null) {

                try {

                    playlistStore.saveToFile(Radio103540_PlaylistManager.this, filename);
                    // SAVED is persisted before broadcasting so a receiver calling readStatus sees
                    // the completed state.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast playlist saved message
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(broadcastIntent);


                    // This return keeps a successful save from reaching the ERROR_SAVING steps
                    // below; an IOException falls through to them.
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);


    }


    /**
     * Set the current loading/expanding/saving status and persist it in shared preferences.
     * @param status    The status to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field supplies broadcast extras and the onDestroy check for this instance; the
        // preference copy serves the static readers.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "net.mivorio.dev260045.app472732.Radio103540.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor eddy = prefs.edit();
            if (eddy != null) {
                eddy.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before the worker thread
                // broadcasts.
                eddy.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // As with the next two helpers, this reflects the last persisted status rather than a
        // running instance's field.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // On destroy, a pending or running store is marked cancelled unless a save is in progress,
        // leaving that save to finish; a pending or running builder is cancelled whatever the
        // status.
        if (status !=PlaylistStatus.SAVING && playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning())) {

            playlistStore.taskState = TaskState.CANCELLED;
        }

        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {

            expander.cancel();
        }

        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            // A null Intent is ignored, and actions other than LOAD, EXPAND and SAVE do nothing
            // here.
            final String action = intent.getAction();

            // Load the playlist from file and broadcast when complete.
            // The broadcast Intent can be picked up by, e.g., the Fragment that made the original request.
            if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");

                // Defaults to one day
                final long maxAgeInMillis = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);


                // A missing or empty filename fails immediately with ERROR_LOADING and an error
                // broadcast, without any storage access.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

                    // Cancellation outranks the load result: the flag from onStartCommand, a
                    // cancelled store from loadPlaylist, or a cancelled builder kept on this
                    // instance from an earlier EXPAND each make the outcome CANCELLED_LOADING,
                    // even if a playlist was built.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);


                            sendBroadcast(broadcastIntent);

                        }

                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Here status is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(broadcastIntent);
                    }

                }

            } else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.EXPAND".equals(action)) {

                // EXPANDING is persisted first so all three static is...() helpers report true
                // during the build.
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the playlist left by an earlier LOAD or EXPAND; with none,
                // it ends in ERROR_EXPANDING and an error broadcast carrying neither filename nor
                // id.
                Playlist currentPlaylistLocal = getCurrentPlaylist();

                if (currentPlaylistLocal != null) {

                    final String playlistId = currentPlaylistLocal.getId();

                    // Each resource id is 0 when its extra is missing and goes unchanged to
                    // getStringArray below.
                    final int filesResourceId = intent.getIntExtra(
                            "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra(
                            "net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra(
                            "net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra(
                            "net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so with SAVE_AFTER_EXPANDING true the save
                    // is attempted and savePlaylist reports ERROR_SAVING; an empty filename
                    // disables the save.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;

                    // A CANCEL received before this point skips the build; the same cancelled flag
                    // makes the final check below skip a second error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistLocal.getId());
                    } else {
                        Resources resources = getResources();

                        if (resources != null) {

                            // The builder goes into the field before the chain runs, so a CANCEL
                            // in onStartCommand or onDestroy can cancel it mid-build.
                            expander = new PlaylistBuilder(currentPlaylistLocal.getId(),
                                    currentPlaylistLocal.getTitle());

                            if (expander != null) {

                                final String[] files = resources.getStringArray(filesResourceId);
                                final String[] titles = resources.getStringArray(titlesResourceId);
                                final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                // Copy the current playlist's settings, then add the tracks from the resource arrays
                                playlist = expander.setOptions(currentPlaylistLocal.getOptions())
                                        .withSettings(currentPlaylistLocal.getSettings())
                                        .withMetadata(currentPlaylistLocal.getMetadata())
                                        .withExtras(currentPlaylistLocal.getExtras())
                                        .addTracks(files, titles, descriptions, trackTypes).build();

                            }
                        }
                    }

                    // The builder's cancelled state is tested before its result, so a build
                    // cancelled midway reports CANCELLED_EXPANDING even if it produced a playlist.
                    if (expander != null &&
                            expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {

                        // EXPANDED is set before any save, after which savePlaylist moves status
                        // to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());


                            sendBroadcast(broadcastIntent);
                        }

                        // The save takes the new playlist directly and sends its own
                        // PLAYLIST_SAVED or error broadcast after PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else if (!cancelled) {

                        // Reached when no playlist was built and no CANCEL was received, for
                        // example when getResources or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                }


            } else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.SAVE".equals(action)) {

                // SAVING is persisted here too so it is recorded even when savePlaylist rejects
                // its arguments; the save uses whatever the static field holds now.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);

            } else if ("net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread as each start request arrives, so a CANCEL acts while the worker
        // thread is still busy with an earlier request.
        if (intent != null &&
                "net.mivorio.dev260045.app472732.Radio103540.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // The volatile flag makes this write visible to the worker thread, which tests it
            // after loading, before expanding and after a failed build.
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.taskState = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf asks the system to stop the service, which leads to onDestroy.
            stopSelf();

        }

        // Every Intent, CANCEL included, is handed on to IntentService's own onStartCommand, whose
        // return value is used as is.
        return super.onStartCommand(intent, flags, startId);
    }
}
