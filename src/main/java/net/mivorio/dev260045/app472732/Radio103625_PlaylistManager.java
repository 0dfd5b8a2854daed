/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file through PlaylistStore and checks its age, EXPAND adds tracks from string-array
 * resources through PlaylistBuilder, and SAVE writes the current playlist to a file. The static
 * currentPlaylist carries the result of LOAD or EXPAND into later EXPAND and SAVE requests and to
 * other components. Each step records a PlaylistStatus both in a field and in a private
 * SharedPreferences file, so the static helpers can report progress without a service instance.
 * Results go out as broadcasts. A CANCEL intent is acted on in onStartCommand on the main thread,
 * which sets volatile state that the worker thread checks.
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
public class Radio103625_PlaylistManager extends IntentService 
{
    /**
     * Store used by the latest load or save; volatile because onStartCommand and onDestroy, on the
     * main thread, mark it cancelled while the worker thread may still be using it.
     */
    private volatile PlaylistStore playlistStorage;
    
    /**
     * Builder from the latest EXPAND; kept so CANCEL or onDestroy can call cancel on it, and
     * checked afterwards to tell a cancelled expansion from a finished one.
     */
    private volatile PlaylistBuilder playlistExpander;
    
    /**
     * Set only by a CANCEL in onStartCommand; LOAD reads it after loading and EXPAND before
     * expanding, and both then report a cancelled result instead.
     */
    private volatile boolean cancelled;
    
    /**
     * Last status given to setStatus; broadcastError copies its name into the error broadcast, and
     * onDestroy reads it to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Shared by all instances: set when LOAD succeeds or EXPAND finishes, or through
     * setCurrentPlaylist, and read as the input of EXPAND and SAVE, which report an error when it
     * is still null.
     */
    private static Playlist currentPlaylist;
    
    public Radio103625_PlaylistManager() 
    {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Radio103625_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    /**
     * Returns null on cancel, failure, a missing file or a stale copy. The persisted status tells
     * these apart, except cancel, which leaves it unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
    	// Stays null on every path except a fresh file, the only case that calls buildPlaylist.
    	Playlist playlist = null;
    	
        try
        {
        	long now = System.currentTimeMillis();

        	this.playlistStorage = new PlaylistStore();
	    	if (this.playlistStorage == null) return playlist;
	    	
	    	this.playlistStorage.loadFromFile(this, filename);
	    	
	    	// A failed store sets ERROR_LOADING, but a cancelled one returns with the status still
	    	// LOADING, so the cancel check in onHandleIntent can replace it with
	    	// CANCELLED_LOADING.
	    	if (this.playlistStorage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
	    	if (this.playlistStorage.isCancelled() || this.playlistStorage.isFailed()) return playlist;
	    	
	    	// Check if the playlist is fresh enough
	    	long timestamp = this.playlistStorage.timestamp;
	    	// Example: now 100000 and timestamp 40000 give age 60000; with maxAge 50000 that is
	    	// stale, and with maxAge 0 or less the age test is skipped and the file counts as
	    	// fresh. A timestamp later than now gives a negative age, which is also treated as
	    	// stale.
	    	long age = now - timestamp;
	    	if ((maxAge > 0) && ((age < 0) || (age > maxAge))) 
	    	{
		    	setStatus(PlaylistStatus.STALE);
	    	}
	    	else
	    	{
		    	playlist = this.playlistStorage.buildPlaylist(Radio103625_PlaylistManager.this);
		    	setStatus(PlaylistStatus.FRESH);
	    	}
	    }
	    catch(FileNotFoundException e)
	    {
	    	// FileNotFoundException is caught before its superclass IOException, so a missing file
	    	// gets NOT_FOUND rather than ERROR_LOADING.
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
     * Reads the same preferences file and STATUS key that setStatus writes, so any component with
     * a ContextWrapper can check progress; gives UNKNOWN when nothing has been stored yet, and
     * valueOf turns the stored name back into its constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = context.getSharedPreferences("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager", Context.MODE_PRIVATE);
    	if ((prefs != null) && (prefs.contains("STATUS")))
    	{
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
		
    	return status;
    }
    
    /**
     * Sends the ERROR broadcast with the status field's current name, so callers set the specific
     * error status first; filename and playlist ID extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistID)
    {
    	Intent loadIntent = new Intent();
		loadIntent.setAction("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.ERROR");
		loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null)
			loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(loadIntent);
    }

    /**
     * onHandleIntent calls this before sending LOADED or EXPANDED, so receivers that call
     * getCurrentPlaylist see the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, final String filename)
    {
    	try
    	{
    		// A null playlist, a null filename or an empty filename all end as ERROR_SAVING with
    		// an error broadcast, and the store is not touched.
    		if ((playlist == null) || (filename == null) || ("".equals(filename)))
    		{
    			setStatus(PlaylistStatus.ERROR_SAVING);
    			broadcastError(filename, null);
    			return;
    		}

    		// SAVING is set before the write so that onDestroy does not mark this store cancelled
    		// while the file is being written.
    		Radio103625_PlaylistManager.this.setStatus(PlaylistStatus.SAVING);
    		this.playlistStorage = new PlaylistStore(playlist);
    		if (this.playlistStorage == null) return;
    		
        	// An IOException here skips SAVED and the PLAYLIST_SAVED broadcast and goes to the
        	// catch below.
        	this.playlistStorage.saveToFile(this, filename);
        	Radio103625_PlaylistManager.this.setStatus(PlaylistStatus.SAVED);
    		
    		Intent saveIntent = new Intent();
    		saveIntent.setAction("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Updates the field first, then persists the name under STATUS; commit writes synchronously,
     * so a readStatus call made after this returns sees the new value.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
    	this.status = newStatus;
    	
    	// Update the status as a persistent preference also
    	
    	SharedPreferences prefs = getSharedPreferences("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager", Context.MODE_PRIVATE);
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
     * True only while the persisted status is EXPANDING; it turns false once EXPAND moves on to
     * EXPANDED, ERROR_EXPANDING or CANCELLED_EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context)
    {
    	boolean isExpanding = false;
    	
    	isExpanding = readStatus(context) == PlaylistStatus.EXPANDING;
    	
    	return isExpanding;
    }
    
    /**
     * LOADING and EXPANDING count as busy; every other status, including UNKNOWN when nothing is
     * stored, counts as idle.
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
     * Like isLoadingOrExpanding but for SAVING and EXPANDING; during SAVE the status stays SAVING
     * until savePlaylist sets SAVED or ERROR_SAVING.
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
	    // The store is marked cancelled only while it is pending or running and no save is in
	    // progress, so a save under way when the service stops is not flagged.
	    if ((this.status != PlaylistStatus.SAVING) && (this.playlistStorage != null) && 
	               ((this.playlistStorage.isPending()) || (this.playlistStorage.isRunning())))
	    {
	    	this.playlistStorage.taskState = TaskState.CANCELLED;
	    }

	    // The builder is cancelled whenever it is still pending or running, with no status
	    // exception.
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
        	
        	// LOAD reads the file named in the FILENAME extra; MAX_AGE_MILLISECS defaults to
        	// 86400000, which is 24 hours.
        	if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.LOAD".equals(action))
        	{
        		Radio103625_PlaylistManager.this.setStatus(PlaylistStatus.LOADING);

	        	final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
		        final long maxAge = intent.getLongExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		        
		        // A missing or empty filename fails at once with ERROR_LOADING, without calling
		        // loadPlaylist.
		        if ((filename == null) || ("".equals(filename)))
		        {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        	broadcastError(filename, null);
		        }
		        else
		        {
		        	Playlist playlist = loadPlaylist(filename, maxAge);
		        	// Cancellation is checked after loading ends and overrides any status
		        	// loadPlaylist set, so even a loaded playlist is discarded and not made
		        	// current once CANCEL has arrived.
		        	if ((this.cancelled) || 
		        	    ((this.playlistStorage != null) && (this.playlistStorage.isCancelled())) ||
		        	    ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
		        	{
		        		Radio103625_PlaylistManager.this.setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(filename, null);
		        	}
		        	else
		        	{
		        		if (playlist == null)
		        		{
		        			// Tell listeners the playlist could not be loaded, with the current status
	        		    	Intent loadIntent = new Intent();
	        				loadIntent.setAction("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                    	loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            			// The status here is STALE, NOT_FOUND or ERROR_LOADING.
	            			loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS", status.name());
	        				loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
	        				sendBroadcast(loadIntent);
		        		}
		        		
		        		if (playlist != null)
		        		{
	        		    	Intent loadIntent = new Intent();
	        				loadIntent.setAction("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                    	loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    	            	Radio103625_PlaylistManager.setCurrentPlaylist(playlist);

	        				loadIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME", filename);
		        			sendBroadcast(loadIntent);
		        		}
		        	}
		        }
        	}
        	else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.EXPAND".equals(action))
        	{
        		// EXPAND works on currentPlaylist, so it needs an earlier successful LOAD or a
        		// setCurrentPlaylist call; otherwise it reports ERROR_EXPANDING with neither
        		// extra.
        		Radio103625_PlaylistManager.this.setStatus(PlaylistStatus.EXPANDING);

	        	Playlist playlist = Radio103625_PlaylistManager.currentPlaylist;
	        	
	        	if (playlist == null)
	        	{
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	broadcastError(null, null);	        		
	        	}
	        	else
	        	{
		        	// The ID is captured now because playlist may be set to null below, and the
		        	// error broadcasts still need to name it.
		        	String playlistID = playlist.getId();
		        	// The four resource IDs name string arrays that addTracks turns into extra
		        	// tracks; each defaults to 0 when its extra is absent.
		        	final int mp3Resource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILES_RES_ID", 0);
		        	final int titlesResource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TITLES_RES_ID", 0);
		        	final int descriptionsResource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	final int typesResource = intent.getIntExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		        	final String expandedFilename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
		    		// Saving afterwards needs the SAVE_AFTER_EXPANDING extra and a filename other
		    		// than the empty string; a null filename passes this test and is then rejected
		    		// by savePlaylist with ERROR_SAVING.
		    		final boolean saveAfterExpanding = intent.getBooleanExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) &&
		    		                                   (!"".equals(expandedFilename));
		        	// A CANCEL that arrived before this point skips the expansion, and the status
		        	// test further down then keeps the EXPANDED and ERROR_EXPANDING branch from
		        	// running too.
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
		    					
	    		        		// The builder starts from the playlist's ID and title, takes its
	    		        		// description, image URL, tracks and options, then adds the
	    		        		// resource tracks; the built result replaces playlist.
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
		    		
		    		// A cancel that reached the builder is reported as CANCELLED_EXPANDING with
		    		// the ID captured earlier, and the built result is not made current.
		    		if ((this.playlistExpander != null) &&
		    			(this.playlistExpander.isCancelled()))
		    		{
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistID);
		    		}
		    		else if (this.status != PlaylistStatus.CANCELLED_EXPANDING)
		    		{
		        	    // A null playlist here means no Resources or no builder was available, so
		        	    // the expansion ends as ERROR_EXPANDING.
		        	    if (playlist != null)
		        	    {
			    		    setStatus(PlaylistStatus.EXPANDED);

			    		    if (playlist != null)
				        	{
			    		    	Intent expandIntent = new Intent();
			    		    	expandIntent.setAction("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			    		    	expandIntent.addCategory(Intent.CATEGORY_DEFAULT);

            	            	Radio103625_PlaylistManager.setCurrentPlaylist(playlist);
			    		    	
			    		    	expandIntent.putExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			    		    	sendBroadcast(expandIntent);
				        	}
			    		    
			        	    // The save runs on the same worker thread after the EXPANDED
			        	    // broadcast, moving the status on to SAVING and then SAVED or
			        	    // ERROR_SAVING.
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
        	else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.SAVE".equals(action))
        	{
        		// SAVE writes currentPlaylist to the FILENAME extra; savePlaylist sets SAVING
        		// again and reports a null playlist or filename as ERROR_SAVING.
        		Radio103625_PlaylistManager.this.setStatus(PlaylistStatus.SAVING);

        		final String filename = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.FILENAME");
        		this.savePlaylist(Radio103625_PlaylistManager.currentPlaylist, filename);
        	}
        	else if ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.CANCEL".equals(action))
        	{
        		// Cancelling is handled in onStartCommand
        	}
        }
    }
    
    /**
     * Runs on the main thread before IntentService queues the intent, so a CANCEL takes effect
     * while the worker is still busy. The CANCEL intent is still passed on and reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        if ((intent != null) && 
            ("net.mivorio.dev260045.app472732.Radio103625.PlaylistManager.action.CANCEL".equals(intent.getAction())))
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
		    
    		// Stopping the service leads to onDestroy, which again cancels any store or builder
    		// still pending or running.
    		stopSelf();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
