/*
 * Background pass that brings the cache service's per-URL entries in line with the activity's
 * playlist and, when a player service is bound, with what that service is playing. onPostExecute
 * refreshes the list adapter only if doInBackground reported a change. The constructor leaves
 * radio unset, so it must be assigned before execute is called. Without a playlist or a cache
 * service, nothing is touched and the result is false.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{

    CacheRefreshTask3()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Both settings are read once per run, so a change made while the task runs takes
            // effect only on the next run.
            boolean deleteEnabled = AppSettings.isKeepReferencedSoundsEnabled();
            boolean queueEnabled = AppSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // The player's current item counts only when the service holds this same playlist;
                // otherwise an empty item is used, so no playlist entry matches it.
                AudioItem currentItem;
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int i = 0;
                int j = radio.playlist.size();
                do
                {
                    // The size is read once before the loop, and cancellation is checked before
                    // each item, so a cancelled run stops between items and onPostExecute drops
                    // its result.
                    if(i >= j || isCancelled())
                        break;
                    AudioItem listItem = radio.playlist.getItem(i);
                    if(listItem != null)
                    {
                        String url = listItem.getUri();
                        boolean isCurrent = listItem.isSameItem(currentItem);
                        if(radio.audioCacheService.contains(url))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            boolean clearDownloaded;
                            // The cached flag is cleared when the keep rule is off or the
                            // cached file for this URL is gone.
                            if(cacheItem.isCached())
                                clearDownloaded = !deleteEnabled || !radio.isCached(url);
                            else
                                clearDownloaded = false;
                            if(clearDownloaded)
                            {
                                radio.audioCacheService.setAvailable(url, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries get a download request only while auto-download is
                            // on; the request does not set changed, so it alone triggers no list
                            // refresh.
                            if(queueEnabled && cacheState == CacheState.QUEUED)
                            {
                                // Local or non-cacheable items stay queued.
                                if(listItem.isCacheable() && !listItem.getSource().isLocal())
                                    radio.audioCacheService.download(listItem.getUri(), false, false);
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current item is out of date, so it is reset to
                                // STOPPED.
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs whether or not the cache held the URL. For the current item,
                        // streaming takes precedence over playing, and an item that is neither
                        // playing nor paused keeps its state. Example: same playlist, item 1
                        // current and streaming; item 1 becomes STREAMING, an item 0 left in
                        // PLAYING becomes STOPPED, and the result is true.
                        if(samePlaylist && isCurrent)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    i++;
                } while(true);
            } else
            {
                // Without a player service there is no current item, so only the availability
                // check runs and play states are left unchanged.
                int k = radio.playlist.size();
                int l = 0;
                do
                {
                    if(l >= k)
                        break;
                    if(isCancelled())
                        break;
                    AudioItem listItem = radio.playlist.getItem(l);
                    if(listItem != null)
                    {
                        String url = listItem.getUri();
                        if(radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isCached() && (!deleteEnabled || !radio.isCached(url)))
                        {
                            radio.audioCacheService.setAvailable(url, false);
                            changed = true;
                        }
                    }
                    l++;
                } while(true);
            }
        } else
        {
            // Both remaining cases return false.
            if(radio.playlist != null)
            {
                AudioCacheService cacheService = radio.audioCacheService;
                return new Boolean(changed);
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    /**
     * Runs on the UI thread; the list is redrawn only for a run that was not cancelled and changed
     * something.
     */
    protected final void onPostExecute(Object result)
    {
        Boolean changedResult = (Boolean)result;
        if(!isCancelled() && changedResult.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Radio103621 radio;
}
