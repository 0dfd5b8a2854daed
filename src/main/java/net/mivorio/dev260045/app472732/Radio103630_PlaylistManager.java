/*
 * Loads, expands and saves a playlist on the IntentService worker thread, handling queued intents
 * one after another. LOAD reads a file through PlaylistStore and rejects copies older than a
 * maximum age, EXPAND rebuilds the current playlist with extra tracks from string-array resources
 * via PlaylistBuilder, and SAVE writes it out. The static currentPlaylist links these steps, and
 * other components read it too. Each status change is stored in a field and in this class's own
 * SharedPreferences file, which the static query methods read. Outcomes are announced as
 * broadcasts, while CANCEL is handled early in onStartCommand by setting volatile fields the
 * worker checks.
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
 * An {@link IntentService} subclass for loading and expanding a playlist 
 * in a background thread. Also handles the saving of a playlist to local storage.
 */
public class Radio103630_PlaylistManager extends IntentService 
{
    /**
     * Volatile because the main thread marks this store cancelled in onStartCommand or onDestroy
     * while the worker may be loading or saving with it.
     */
    private volatile PlaylistStore playlistStorage;
    
    /**
     * Holds the builder of the latest EXPAND so it can be cancelled from the main thread and so
     * its cancelled state can be checked after build.
     */
    private volatile PlaylistBuilder playlistExpander;
    
    /**
     * Only a CANCEL in onStartCommand sets this; LOAD checks it after loading and EXPAND checks it
     * before expanding.
     */
    private volatile boolean cancelled;
    
    /**
     * broadcastError puts this value's name into the ERROR broadcast, and onDestroy checks it for
     * SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static, so it outlives a single request: LOAD success or EXPAND completion sets it, and
     * EXPAND and SAVE read it, failing with an error status while it is null.
     */
    private static Playlist currentPlaylist;
    
    public Radio103630_PlaylistManager() 
    {
        // IntentService uses this name for its worker thread.
        super("Radio103630_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    /**
     * Returns null on cancel, store failure, a missing file or a stale copy. The persisted status
     * distinguishes these, except cancel, which leaves it unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
    	// Only a fresh file assigns a playlist here; every other path returns null.
    	Playlist playlist = null;
    	
        try
        {
        	long now = System.currentTimeMillis();

        	this.playlistStorage = new PlaylistStore();
	    	if (this.playlistStorage == null) return playlist;
	    	
	    	this.playlistStorage.loadFromFile(this, filename);
	    	
	    	// Failure is recorded as ERROR_LOADING, whereas cancellation leaves LOADING in place
	    	// for onHandleIntent to turn into CANCELLED_LOADING.
	    	if (this.playlistStorage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
	    	if (this.playlistStorage.isCancelled() || this.playlistStorage.isFailed()) return playlist;
	    	
	    	// Check if the playlist is fresh enough
	    	long timestamp = this.playlistStorage.timestamp;
	    	// Example: age = now 100000 − timestamp 40000 = 60000, which exceeds a maxAge of 50000
	    	// and counts as STALE; a maxAge of 0 or below turns the check off, and a future
	    	// timestamp yields a negative age, also STALE.
	    	long age = now - timestamp;
	    	if ((maxAge > 0) && ((age < 0) || (age > maxAge))) 
	    	{
		    	setStatus(PlaylistStatus.STALE);
	    	}
	    	else
	    	{
		    	playlist = this.playlistStorage.buildPlaylist(Radio103630_PlaylistManager.this);
		    	setStatus(PlaylistStatus.FRESH);
	    	}
	    }
	    catch(FileNotFoundException e)
	    {
	    	// Listed before the IOException catch because FileNotFoundException is a subclass,
	    	// giving a missing file NOT_FOUND.
	    	setStatus(PlaylistStatus.NOT_FOUND);
	    }
	    catch(IOException e)
	    {
	    	e.printStackTrace();
	    	setStatus(PlaylistStatus.ERROR_LOADING);
	    }
        
        return playlist;
    }
    
    /**
     * Matches the preferences file and STATUS key used by setStatus; returns UNKNOWN when the key
     * is absent, and otherwise maps the stored name back with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = context.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager", Context.MODE_PRIVATE);
    	if ((prefs != null) && (prefs.contains("STATUS")))
    	{
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
		
    	return status;
    }
    
    /**
     * The STATUS extra comes from the status field, so the caller must set the specific error
     * status before calling; null filename or ID extras are left out.
     */
    private void broadcastError(final String filename, final String playlistID)
    {
    	Intent loadIntent = new Intent();
		loadIntent.setAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.ERROR");
		loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null)
			loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(loadIntent);
    }

    /**
     * Called before the LOADED and EXPANDED broadcasts go out, so a receiver reading
     * getCurrentPlaylist finds the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, final String filename)
    {
    	try
    	{
    		// Any of a null playlist, null filename or empty filename produces ERROR_SAVING and an
    		// error broadcast without creating a store.
    		if ((playlist == null) || (filename == null) || ("".equals(filename)))
    		{
    			setStatus(PlaylistStatus.ERROR_SAVING);
    			broadcastError(filename, null);
    			return;
    		}

    		// Setting SAVING first keeps onDestroy from marking this store cancelled during the
    		// write.
    		Radio103630_PlaylistManager.this.setStatus(PlaylistStatus.SAVING);
    		this.playlistStorage = new PlaylistStore(playlist);
    		if (this.playlistStorage == null) return;
    		
        	// If this throws IOException, SAVED and the PLAYLIST_SAVED broadcast are skipped and
        	// the catch reports ERROR_SAVING.
        	this.playlistStorage.saveToFile(this, filename);
        	Radio103630_PlaylistManager.this.setStatus(PlaylistStatus.SAVED);
    		
    		Intent saveIntent = new Intent();
    		saveIntent.setAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	saveIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
        	sendBroadcast(saveIntent);
        }
        catch (IOException e)
        {
        	e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        }
    }
    
    /**
     * The field changes before the preference; commit is synchronous, so once this returns a
     * readStatus call sees the new name.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
    	this.status = newStatus;
    	
    	// Update the status as a persistent preference also
    	
    	SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString("STATUS", newStatus.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * True only for a persisted EXPANDING status; an EXPAND request leaves it once it sets
     * EXPANDED, ERROR_EXPANDING or CANCELLED_EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context)
    {
    	boolean isExpanding = false;
    	
    	isExpanding = readStatus(context) == PlaylistStatus.EXPANDING;
    	
    	return isExpanding;
    }
    
    /**
     * Busy means LOADING or EXPANDING; any other status, UNKNOWN included, means idle.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	boolean isWorking = false;
    	
    	PlaylistStatus status = readStatus(context);
    	switch (status)
    	{
    		case LOADING : 
    		case EXPANDING : 
    			isWorking = true;
    			break;
    		default : 
        		isWorking = false;
    	}
    	
    	return isWorking;
    }
    
    /**
     * Busy means SAVING or EXPANDING; a SAVE request holds SAVING until savePlaylist sets SAVED or
     * ERROR_SAVING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	boolean isWorking = false;
    	
    	PlaylistStatus status = readStatus(context);
    	switch (status)
    	{
    		case SAVING : 
    		case EXPANDING : 
    			isWorking = true;
    			break;
    		default : 
        		isWorking = false;
    	}
    	
    	return isWorking;
    }
    
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() 
    {
	    // A store still pending or running is marked cancelled unless a save is in progress, so an
	    // ongoing save is not flagged when the service stops.
	    if ((this.status != PlaylistStatus.SAVING) && (this.playlistStorage != null) && 
	               ((this.playlistStorage.isPending()) || (this.playlistStorage.isRunning())))
	    {
	    	this.playlistStorage.taskState = TaskState.CANCELLED;
	    }

	    // Unlike the store, the builder is cancelled whatever the status, provided it is pending
	    // or running.
	    if ((this.playlistExpander != null) &&
	    	((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning())))
	    {
	    	this.playlistExpander.cancel();
	    }
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent != null) 
        {
        	final String action = intent.getAction();
        	
        	// LOAD takes the file from the FILENAME extra; without MAX_AGE_MILLISECS the limit is
        	// 86400000 ms, 24 hours.
        	if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.LOAD".equals(action))
        	{
        		Radio103630_PlaylistManager.this.setStatus(PlaylistStatus.LOADING);

	        	final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
		        final long maxAge = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		        
		        // Null or empty filenames are rejected here with ERROR_LOADING before any store is
		        // created.
		        if ((filename == null) || ("".equals(filename)))
		        {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        	broadcastError(filename, null);
		        }
		        else
		        {
		        	Playlist playlist = loadPlaylist(filename, maxAge);
		        	// Checked once loading has ended; a CANCEL overrides the status loadPlaylist
		        	// left and drops even a successfully loaded playlist.
		        	if ((this.cancelled) || 
		        	    ((this.playlistStorage != null) && (this.playlistStorage.isCancelled())) ||
		        	    ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
		        	{
		        		Radio103630_PlaylistManager.this.setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(filename, null);
		        	}
		        	else
		        	{
		        		if (playlist == null)
		        		{
		        			// Tell listeners the playlist could not be loaded, with the current status
	        		    	Intent loadIntent = new Intent();
	        				loadIntent.setAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                    	loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            			// This is STALE, NOT_FOUND or ERROR_LOADING.
	            			loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
	        				loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
	        				sendBroadcast(loadIntent);
		        		}
		        		
		        		if (playlist != null)
		        		{
	        		    	Intent loadIntent = new Intent();
	        				loadIntent.setAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                    	loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    	            	Radio103630_PlaylistManager.setCurrentPlaylist(playlist);

	        				loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
		        			sendBroadcast(loadIntent);
		        		}
		        	}
		        }
        	}
        	else if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.EXPAND".equals(action))
        	{
        		// EXPAND relies on currentPlaylist from an earlier LOAD or setCurrentPlaylist
        		// call; if that is null it reports ERROR_EXPANDING with no filename or ID.
        		Radio103630_PlaylistManager.this.setStatus(PlaylistStatus.EXPANDING);

	        	Playlist playlist = Radio103630_PlaylistManager.currentPlaylist;
	        	
	        	if (playlist == null)
	        	{
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	broadcastError(null, null);	        		
	        	}
	        	else
	        	{
		        	// Kept separately because playlist can be nulled below, while later error
		        	// broadcasts still report this ID.
		        	String playlistID = playlist.getId();
		        	// Each ID names a string array passed to addTracks; a missing extra gives 0.
		        	final int mp3Resource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
		        	final int titlesResource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
		        	final int descriptionsResource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	final int typesResource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		        	final String expandedFilename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
		    		// Requires the SAVE_AFTER_EXPANDING extra and a filename that is not empty; a
		    		// null filename still passes and savePlaylist then reports ERROR_SAVING.
		    		final boolean saveAfterExpanding = intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) &&
		    		                                   (!"".equals(expandedFilename));
		        	// If CANCEL came in first, expansion is skipped, and the CANCELLED_EXPANDING
		        	// status then blocks the success and error branch below.
		        	if (this.cancelled)
		        	{
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, playlist.getId());
        				playlist = null;
		        	}
		    		else if (playlist != null)
		    		{
		    			Resources res = getResources();
		    			if (res == null)
		    			{
		    				playlist = null;
		    			}
		    			else
    	        		{
		    				this.playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
		    				if (this.playlistExpander != null)
		    				{
		    					String[] mp3Files = res.getStringArray(mp3Resource);
		    					String[] titles = res.getStringArray(titlesResource);
		    					String[] descriptions = res.getStringArray(descriptionsResource);
		    					String[] types = res.getStringArray(typesResource);
		    					
	    		        		// The new builder takes the playlist's ID and title, then its
	    		        		// description, image URL, tracks and options, adds the resource
	    		        		// tracks and builds; the result replaces playlist.
	    		        		Playlist expandedPlaylist = this.playlistExpander.setDescription(playlist.getDescription()).
	    		        									setImageUrl(playlist.getImageUrl()).
	    		        									setTracks(playlist.getTracks()).
	    		        									setOptions(playlist.getOptions()).
	    		        									addTracks(mp3Files, titles, descriptions, types).
	    		        									build();
	    		        		playlist = expandedPlaylist;
		    				}
		    				else
		    				{
		    					playlist = null;
		    				}
    	        		}
		    		}
		    		
		    		// Cancellation that reached the builder is reported as CANCELLED_EXPANDING
		    		// with the saved ID, and currentPlaylist stays unchanged.
		    		if ((this.playlistExpander != null) &&
		    			(this.playlistExpander.isCancelled()))
		    		{
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistID);
		    		}
		    		else if (this.status != PlaylistStatus.CANCELLED_EXPANDING)
		    		{
		        	    // Null here means getResources or the builder gave nothing, which ends as
		        	    // ERROR_EXPANDING.
		        	    if (playlist != null)
		        	    {
			    		    setStatus(PlaylistStatus.EXPANDED);

			    		    if (playlist != null)
				        	{
			    		    	Intent expandIntent = new Intent();
			    		    	expandIntent.setAction("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			    		    	expandIntent.addCategory(Intent.CATEGORY_DEFAULT);

            	            	Radio103630_PlaylistManager.setCurrentPlaylist(playlist);
			    		    	
			    		    	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			    		    	sendBroadcast(expandIntent);
				        	}
			    		    
			        	    // Runs after the EXPANDED broadcast on the same worker thread, taking
			        	    // the status through SAVING to SAVED or ERROR_SAVING.
			        	    if (saveAfterExpanding) 
			        	    {
			        	    	this.savePlaylist(playlist, expandedFilename);
			        	    }
			        	}
		        	    else
		        	    {
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
		            		broadcastError(null, playlistID);
		        	    }
		    		}
	        	}
        	}
        	else if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.SAVE".equals(action))
        	{
        		// SAVE stores currentPlaylist under the FILENAME extra; savePlaylist sets SAVING
        		// once more and turns a null playlist or filename into ERROR_SAVING.
        		Radio103630_PlaylistManager.this.setStatus(PlaylistStatus.SAVING);

        		final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
        		this.savePlaylist(Radio103630_PlaylistManager.currentPlaylist, filename);
        	}
        	else if ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.CANCEL".equals(action))
        	{
        		// Cancelling is handled in onStartCommand
        	}
        }
    }
    
    /**
     * Called on the main thread for each start request, before IntentService queues it, so CANCEL
     * can act while the worker thread is mid-task; the CANCEL intent is then still queued and
     * ignored in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        if ((intent != null) && 
            ("net.mivorio.dev260045.app472732.Radio103630.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
		    this.cancelled = true;
		    
	        if (this.playlistStorage != null)
	        {
			    this.playlistStorage.taskState = TaskState.CANCELLED;
		    }

		    if (this.playlistExpander != null)
		    {
			    this.playlistExpander.cancel();
		    }
		    
    		// Stopping triggers onDestroy, which cancels again any store or builder that is still
    		// pending or running.
    		stopSelf();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
