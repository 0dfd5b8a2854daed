/*
 * Reconciles the cache-service entry of each playlist item of a Radio103634 with storage and
 * playback state on a background thread, then refreshes the list. doInBackground returns false at
 * once when the playlist or cache service is missing. Otherwise it clears the cached flag of
 * entries whose file is gone, starts downloads for queued remote items, resets stale PLAYING or
 * STREAMING entries to STOPPED, and marks the item the service is playing or pausing.
 * onPostExecute refreshes the adapter only when something changed. The radio field is read but not
 * set here, so it must be assigned before execute.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask
{

    @Override
    protected final void onCancelled()
    {
    }

    CacheSyncTask6()
    {
    }

    /**
     * Returns a Boolean that is true when any entry changed. Both loops also stop once the task is
     * cancelled, returning what was found up to then.
     */
    @Override
    protected final Object doInBackground(Object params[])
    {
        Boolean unchanged = new Boolean(false);
        if(radio.playlist == null || radio.cacheService == null)
        {
            if(radio.playlist != null)
            {
                AudioCacheService service = radio.cacheService;
            }
            return unchanged;
        }
        boolean storageReadable = AppSettings.isStorageAvailable();
        boolean storageWritable = AppSettings.isStorageAvailable();
        // Without an audio service there is no current item, so only the missing-file check in the
        // second loop runs.
        if(radio.audioService != null)
        {
            boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When the service plays another playlist, AudioItem.empty() is used as current.
            // isCurrentItem only matters together with isCurrentPlaylist below, so no item of this
            // list is treated as current.
            AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            boolean changed = false;
            for(int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = radio.playlist.getItem(i);
                if(item == null)
                    continue;
                // The item's URI is the key into the cache service.
                String key = item.getUri();
                boolean isCurrentItem = item.isSameItem(currentItem);
                boolean itemChanged = false;
                if(radio.cacheService.contains(key))
                {
                    CacheItem cacheitem = radio.cacheService.getItem(key);
                    // Drop the cached flag when the cached copy can no longer be found
                    if(cacheitem.isCached() && (!storageReadable || !radio.isCachedFile(key)))
                    {
                        radio.cacheService.setAvailable(key, false);
                        itemChanged = true;
                    }
                    CacheState state = cacheitem.getState();
                    // A queued entry starts a download only when storage is available and the item
                    // is cacheable and not from a local source. Starting it does not count as a
                    // change.
                    if(storageWritable && state == CacheState.QUEUED)
                    {
                        if(item.isCacheable() && !item.getSource().isLocal())
                            radio.cacheService.download(item.getUri(), false, false);
                    } else
                    if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                    {
                        // An entry shown as PLAYING or STREAMING that is not the service's current
                        // item of this playlist is reset to STOPPED.
                        radio.cacheService.setStatus(key, CacheState.STOPPED);
                        itemChanged = true;
                    }
                }
                // The current item gets STREAMING or PLAYING while the service plays, or PAUSED
                // while it is paused, and otherwise keeps its state. This runs even when its key
                // was not in the cache service.
                if(isCurrentPlaylist && isCurrentItem)
                    if(radio.audioService.isPlaying())
                    {
                        itemChanged = true;
                        if(radio.audioService.isStreaming())
                            radio.cacheService.setStatus(key, CacheState.STREAMING);
                        else
                            radio.cacheService.setStatus(key, CacheState.PLAYING);
                    } else
                    if(radio.audioService.isPaused())
                    {
                        radio.cacheService.setStatus(key, CacheState.PAUSED);
                        itemChanged = true;
                    }
                if(itemChanged)
                    changed = true;
            }

            return new Boolean(changed);
        }
        // No audio service: only drop the cached flag where storage is unavailable or the cached
        // file is missing.
        boolean changed = false;
        int count = radio.playlist.size();
        for(int i = 0; i < count && !isCancelled(); i++)
        {
            AudioItem item = radio.playlist.getItem(i);
            if(item != null)
            {
                String key = item.getUri();
                if(radio.cacheService.contains(key) && radio.cacheService.getItem(key).isCached() && (!storageReadable || !radio.isCachedFile(key)))
                {
                    radio.cacheService.setAvailable(key, false);
                    changed = true;
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result;
        result = (Boolean)obj;
        // This runs on the main thread. The adapter is left alone after cancellation or when no
        // entry changed.
        if(!isCancelled() && result.booleanValue())
        {
        	BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Radio103634 radio;
}
