/*
 * Walks Radio103577's playlist in the background and updates each item's cache entry in
 * cacheService to match the settings and the audio service, then on the UI thread asks the list
 * adapter to redraw if anything changed. Cached entries become unavailable unless keeping
 * referenced sounds is enabled and isCachedLocally holds. Queued entries may start a download. The
 * current item is marked PLAYING, STREAMING or PAUSED. With no playlist or no cacheService,
 * nothing is touched and false is returned.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
  /**
   * Set this before execution, because doInBackground dereferences it without a check.
   */
  Radio103577 radio;

  // Brings the cache states of the playlist items in line with playback; returns whether any state changed.
  @Override
  protected final Object doInBackground(Object params[])
  {
    boolean changed;
    if (radio.playlist != null && radio.cacheService != null)
    {
      boolean cachingEnabled = AppSettings.isKeepReferencedSoundsEnabled();
      boolean autoDownload = AppSettings.isAutoDownloadEnabled();
      if (radio.audioService != null)
      {
        // If the screen and service playlists differ, samePlaylist makes every PLAYING or
        // STREAMING entry STOPPED and bypasses the current-item branch.
        boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem currentItem;
        if (samePlaylist)
        {
          currentItem = radio.audioService.getCurrentItem();
        } else
        {
          currentItem = AudioItem.empty();
        }
        int count = radio.playlist.size();
        changed = false;
        // Cancellation is checked once per item, so work stops between items and earlier changes
        // remain.
        for (int index = 0; index < count && !isCancelled(); index++)
        {
          AudioItem item = radio.playlist.getItem(index);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrent = item.isSameItem(currentItem);
            if (radio.cacheService.contains(url))
            {
              CacheItem cacheItem = radio.cacheService.getItem(url);
              // Example: if the entry is cached and the keep setting is off, it is marked
              // unavailable even when a local copy exists.
              if (cacheItem.isCached() && !(cachingEnabled && radio.isCachedLocally(url)))
              {
                radio.cacheService.setAvailable(url, false);
                changed = true;
              }
              CacheState cacheState = cacheItem.getState();
              // With auto download on, a QUEUED entry is downloaded if it is cacheable and
              // non-local, and changed stays unchanged. The else keeps QUEUED entries out of the
              // STOPPED check.
              if (autoDownload && cacheState == CacheState.QUEUED)
              {
                if (item.isCacheable() && !item.getSource().isLocal())
                  radio.cacheService.download(item.getUri(), false, false);
              } else
              if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
              {
                radio.cacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This applies even when contains() was false for the url. A current item that is
            // neither playing nor paused is left unchanged.
            if (samePlaylist && isCurrent)
            {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                } else
                {
                  radio.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              } else
              if (radio.audioService.isPaused())
              {
                radio.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else
      {
        // With no audio service bound, only availability is updated.
        int count = radio.playlist.size();
        changed = false;
        for (int index = 0; index < count && !isCancelled(); index++)
        {
          AudioItem item = radio.playlist.getItem(index);
          if (item != null)
          {
            String url = item.getUri();
            if (radio.cacheService.contains(url) && radio.cacheService.getItem(url).isCached()
                && !(cachingEnabled && radio.isCachedLocally(url)))
            {
              radio.cacheService.setAvailable(url, false);
              changed = true;
            }
          }
        }
      }
    } else
    {
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // A cancelled task leaves the list untouched even if states were written.
    if (!isCancelled() && changed.booleanValue())
    {
      // Cast to BaseAdapter so the rows redraw with their new cache states.
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
