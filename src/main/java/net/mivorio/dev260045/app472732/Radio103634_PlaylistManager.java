/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast whose action names the result. A load reads a stored
 * file through PlaylistStore and rejects it when it is too old. An expand rebuilds the current
 * playlist with tracks from four string-array resources through PlaylistBuilder, and a save writes
 * the current playlist to a file. The loaded or expanded playlist lives in a static field, each
 * step's status is committed to private SharedPreferences for polling, and cancel intents are
 * acted on immediately from the main thread.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103634_PlaylistManager extends IntentService {
    /**
     * Actions read by onHandleIntent; ACTION_CANCEL is instead handled in onStartCommand and
     * matches no branch in onHandleIntent, so its queued copy does nothing there.
     */
    final static String ACTION_LOAD = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.LOAD";
    final static String ACTION_SAVE = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.SAVE";
    final static String ACTION_EXPAND = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.EXPAND";
    final static String ACTION_CANCEL = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.action.CANCEL";
    
    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED carry
     * EXTRA_STATUS with the status name so a receiver can tell why the request ended.
     */
    final static String BROADCAST_ERROR = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.ERROR";
    final static String BROADCAST_PLAYLIST_LOADED = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_LOADED";
    final static String BROADCAST_PLAYLIST_NOT_LOADED = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final static String BROADCAST_PLAYLIST_EXPANDED = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    final static String BROADCAST_PLAYLIST_SAVED = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * Extra keys are shared by requests and results, and EXTRA_FILENAME is both read from a
     * request and echoed back in its broadcast.
     */
    final static String EXTRA_STATUS = "net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS";
    final static String EXTRA_FILENAME = "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME";
    final static String EXTRA_MAX_AGE_MILLISECS = "net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS";
    final static String EXTRA_SAVE_AFTER_EXPANDING = "net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final static String EXTRA_FILES_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID";
    final static String EXTRA_TITLES_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID";
    final static String EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final static String EXTRA_TRACK_TYPES_RES_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    final static String EXTRA_PLAYLIST_ID = "net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID";

    /** Default age after which a saved playlist is considered stale.
     * Default is one day. Can be overridden by passing
     * a max age to ACTION_LOAD.
     */
    public static final long PLAYLIST_MAX_AGE = 1000 * 60 * 60 * 24;
    
    /**
     * Name of the private SharedPreferences file holding the last status under PREF_STATUS;
     * readStatus and setStatus must agree on both the name and the key.
     */
    private static final String SKIN_PREFS = "net.mivorio.dev260045.app472732.Radio103634.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives this service instance and is shared across the process: a successful
     * load or expand replaces it, expand and save read it, and setCurrentPlaylist can swap it at
     * any time.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; status mirrors the last persisted value, and the two task fields
     * point at the latest task so a cancel can reach it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set by ACTION_CANCEL and never cleared, so once set every later load or expand handled by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * The name given to IntentService labels its worker thread.
     */
    public Radio103634_PlaylistManager() {
        super("Radio103634_PlaylistManager");
    }
    
    /**
     * Works without a running service instance and returns UNKNOWN when nothing has been stored
     * yet; the stored string is a PlaylistStatus constant name as written by setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SKIN_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        
        return status;
    }
    
    /**
     * Each helper rereads preferences, so its answer reflects the last committed setStatus call
     * from any instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The field is updated first for broadcastError and onDestroy, then commit writes
     * synchronously so readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(SKIN_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is set before the tasks are touched so the worker's later checks see
                // the cancel even when no task object exists yet.
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.taskState = TaskState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf asks the framework to stop the service, which leads to onDestroy
                // cancelling anything still pending or running.
                stopSelf();
            }
        }
        
        // Passing the intent to the superclass queues it for onHandleIntent as usual.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Sends BROADCAST_ERROR carrying the current status name; filename and playlist id are added
     * only when non-null, so receivers must treat both extras as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent returnIntent = new Intent();
        returnIntent.setAction(BROADCAST_ERROR);
        returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
        returnIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            returnIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            returnIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(returnIntent);
    }
    
    /**
     * Returns null for a cancelled, failed, stale, missing or unreadable file. A cancelled load
     * leaves the status at LOADING, and a failed one sets ERROR_LOADING. onHandleIntent checks for
     * cancellation afterwards.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before the file, so the time spent reading does not add to the
                // file's measured age.
                long now = System.currentTimeMillis();
                playlistStore.loadFromFile(this, filename);
                if (!playlistStore.isCancelled()) { //load wasn't cancelled
                    if (playlistStore.isFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    if (!playlistStore.isFailed()) {
                        // diff is the file's age in milliseconds. With the default maxAge of
                        // 86,400,000, a file stamped 90,000,000 ms ago is STALE, and a negative
                        // diff (a timestamp in the future) is STALE too; a maxAge of zero or less
                        // accepts any age.
                        long diff = now - playlistStore.timestamp;
                        if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                            setStatus(PlaylistStatus.STALE);
                        }
                        else {
                            // Only a fresh, successfully read file is turned into a playlist; the
                            // caller then stores it in currentPlaylist.
                            playlist = playlistStore.buildPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }                  
                    }
                }
            }
            catch (FileNotFoundException fnfe) { //handled by onHandleIntent
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for a missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) { //handled by onHandleIntent
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Writes the playlist through a new PlaylistStore that also replaces playlistStore, so cancel
     * and onDestroy see the save task. A null playlist, a null or empty filename, or an
     * IOException all reach ERROR_SAVING and an error broadcast; success returns early after
     * BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here as well as in the ACTION_SAVE branch because expand calls this directly;
            // onDestroy reads SAVING to decide whether to leave the store running.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
                return;
            try {
                playlistStore.saveToFile(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                Intent returnIntent = new Intent();
                returnIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                returnIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(returnIntent);
                
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onDestroy() {
        //Cancel a running load, but let a save finish
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.taskState = TaskState.CANCELLED;
        // The expander is cancelled regardless of status, unlike the store above.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        
        super.onDestroy();
    }
    
    /**
     * Handles one queued intent on the worker thread; requests run strictly in arrival order, so a
     * save queued after a load or expand sees the playlist that request stored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked so pollers see the request as
                // started; a missing or empty filename then moves straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra PLAYLIST_MAX_AGE applies; passing 0 or less accepts a file of
                // any age.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE);
                
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                Playlist playlist = loadPlaylist(filename, maxAge);
                
                // Checked after loading because a cancel can arrive at any point during the read;
                // the expander test also catches a builder cancelled during an earlier request in
                // this instance.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // A null result that was not cancelled is reported with whatever status
                // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before the broadcast so receivers can fetch it
                        // with getCurrentPlaylist.
                        currentPlaylist = playlist;
                        returnIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(returnIntent);
                    }
                }
                else {
                    Intent returnIntent = new Intent();
                    returnIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    returnIntent.putExtra(EXTRA_STATUS, status.name());
                    returnIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(returnIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expanding starts from currentPlaylist, so a load or setCurrentPlaylist must have
                // supplied one first.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                String playlistId = playlist.getId();
                // Each id must name a string-array resource; a missing extra yields 0, which
                // getStringArray cannot resolve to an array.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test; savePlaylist then rejects it and reports
                // ERROR_SAVING.
                boolean saveAfterExpanding =
                  (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                
                Playlist expandedPlaylist = null;
                
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                }
                else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                        if (playlistExpander != null) {
                            // The four arrays are read on the worker thread and handed together to
                            // addTracks.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            
                            // The builder starts from the current playlist's id and title, copies
                            // its type, description, image URL and author, then adds the resource
                            // tracks before build.
                            expandedPlaylist = playlistExpander
                              .setType(playlist.getType())
                              .setDescription(playlist.getDescription())
                              .setImageUrl(playlist.getImageUrl())
                              .setAuthor(playlist.getAuthor())
                              .addTracks(files, titles, descriptions, trackTypes)
                              .build();
                        }
                    }
                }
                
                // A cancel delivered while the builder ran shows up here through the builder, even
                // though the earlier cancelled check passed.
                if ((playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (expandedPlaylist != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing currentPlaylist before broadcasting lets receivers, and the
                        // save below, work on the expanded list.
                        currentPlaylist = expandedPlaylist;
                        returnIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(returnIntent);
                    }
                    
                    // The save runs within this same call, so its SAVED or error broadcast always
                    // follows PLAYLIST_EXPANDED.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                }
                else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; with none set, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
        }
    }
    
}
