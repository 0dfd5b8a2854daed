/*
 * Background pass that syncs the cache entries of Radio103536's playlist with the settings and
 * current playback. For each item with a cache entry, it may make a cached copy unavailable, start
 * a queued download or stop a stale playing state. It then sets the current item's status from the
 * playback service. A true result makes onPostExecute redraw the list, unless the task was
 * cancelled.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;

final class RadioCacheSyncTaskAlt extends AsyncTask {

    Radio103536 radio;

    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean keepCached = false;
        
        // Either missing part gives false: a null playlist returns here, and a null cacheService
        // falls through to the final return unchanged.
        if (radio.playlist == null || radio.cacheService == null) {
            if (radio.playlist == null || radio.cacheService != null)
            {
                return new Boolean(keepCached);
            }
        } else {
            // Settings are read once at the start of the pass.
            boolean cacheKeep = AppSettings.isKeepReferencedSoundsEnabled();
            boolean queueMode = AppSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // Outside the service's playlist, AudioItem.empty() is compared as the current
                // item; isCurrent only matters where isPlaylist also holds.
                boolean isPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = isPlaylist?radio.audioService.getCurrentItem():AudioItem.empty();
                int count = radio.playlist.size();
                keepCached = false;
                // The pass stops between items once cancelled; null items are skipped.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String id = item.getUri();
                    boolean isCurrent = item.isSameItem(currentItem);
                    if (radio.cacheService.contains(id)) {
                        CacheItem cacheItem = radio.cacheService.getItem(id);
                        // Cached entries become unavailable unless keep-referenced is on and
                        // radio.isCached(id) is true: setting on and isCached true keeps the
                        // entry; setting off clears it.
                        if (cacheItem.isCached() && (!cacheKeep || !radio.isCached(id))) {
                            radio.cacheService.setAvailable(id, false);
                            keepCached = true;
                        }

                        CacheState state = cacheItem.getState();
                        // Auto-download starts queued entries only for cacheable, non-local items;
                        // a queued entry then skips the stop check.
                        if (queueMode && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                radio.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylist || !isCurrent)) {
                            radio.cacheService.setStatus(id, CacheState.STOPPED);
                            keepCached = true;
                        }
                    }
                    // The current item is marked streaming, playing or paused from the service,
                    // whether or not it has a cache entry; any other service state changes
                    // nothing.
                    if (isPlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(id, CacheState.STREAMING);
                                keepCached = true;
                            } else {
                                radio.cacheService.setStatus(id, CacheState.PLAYING);
                                keepCached = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(id, CacheState.PAUSED);
                            keepCached = true;
                        }
                    }
                }

            } else {
                // With no playback service, only cached copies are made unavailable under the same
                // keep rule.
                int count = radio.playlist.size();
                keepCached = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String id = item.getUri();
                    if (!radio.cacheService.contains(id)) {
                        continue;
                    }
                    CacheItem cacheItem = radio.cacheService.getItem(id);
                    if (!cacheItem.isCached() || cacheKeep && (radio.isCached(id)))
                    {
                        continue;
                    }
                    radio.cacheService.setAvailable(id, false);
                    keepCached = true;
                }
            }
        }
        return new Boolean(keepCached);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolObj = (Boolean) obj;
        // After cancellation the list is not redrawn.
        if (isCancelled())
            return;
        if (boolObj.booleanValue())
        {
            // The cast needs a BaseAdapter; a null adapter is skipped.
            android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
