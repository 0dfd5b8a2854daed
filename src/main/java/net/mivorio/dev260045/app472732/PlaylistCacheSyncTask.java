/*
 * Brings the cache service's per-URL records in line with each item in the Radio103630 playlist,
 * then redraws the list when a record changed. doInBackground runs off the UI thread. It walks the
 * playlist until the end or until the task is cancelled, marking entries unavailable, starting
 * queued downloads and resetting or copying play state. onPostExecute then calls
 * notifyDataSetChanged on the adapter, on the UI thread, only if the returned flag is true.
 * Without an audio service only the availability check runs.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for synchronizing cache state for all items in the playlist.
 */
final class PlaylistCacheSyncTask extends AsyncTask {

    /**
     * radio is read without a null check in both callbacks, so it must be set before execute is
     * called.
     */
    Radio103630 radio;

    @Override
    protected Object doInBackground(Object[] objects) {
        boolean cacheChanged = false;
        // A missing playlist or cache service ends the pass at once with false, which makes
        // onPostExecute a no-op.
        if (radio.playlist == null || radio.cacheService == null) return new Boolean(cacheChanged);
        final boolean clearCache = AppSettings.isKeepReferencedSoundsEnabled();
        final boolean autoCache = AppSettings.isAutoDownloadEnabled();
        // Get cached items
        if (radio.audioService != null) {
            // playingCurrentList is true only when the service's playlist is the same as this one;
            // otherwise currentItem is AudioItem.empty(), so isCurrentItem is meant to be false
            // for every entry.
            final boolean playingCurrentList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            final AudioItem currentItem = playingCurrentList ? radio.audioService.getCurrentItem(): AudioItem.empty();
            final int numItems = radio.playlist.size();
            for (int i=0; i<numItems && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    // isCurrentItem is computed for every item, including URLs the cache service
                    // does not contain, because the current-item block below runs regardless of
                    // contains.
                    boolean isCurrentItem = item.isSameItem(currentItem);
                    // Update service if cached file deleted
                    if (radio.cacheService.contains(url)) {
                        final CacheItem cacheItem = radio.cacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            // If the keep-referenced setting is off, every cached entry is set
                            // unavailable; if it is on, only entries for which radio.isCached
                            // returns false are.
                            if (!clearCache || !radio.isCached(url)) {
                                radio.cacheService.setAvailable(url, false);
                                cacheChanged = true;
                            }
                        }
                        // Queue for auto-caching
                        final CacheState state = cacheItem.getState();
                        // Queued items start a download only with auto-download on, a cacheable
                        // item and a non-local source; because of the else-if, a QUEUED state
                        // never gets reset to STOPPED.
                        if (autoCache && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                radio.cacheService.download(item.getUri(), false, false);
                            }
                        }
                        // Playing or streaming
                        else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                (!playingCurrentList || !isCurrentItem)) {
                            // A record left in PLAYING or STREAMING for any item other than the
                            // service's current one is reset to STOPPED.
                            radio.cacheService.setStatus(url, CacheState.STOPPED);
                            cacheChanged = true;
                        }
                    }
                    // Playing or streaming current item
                    if (playingCurrentList && isCurrentItem) {
                        // The current item gets STREAMING if the service is playing a stream,
                        // PLAYING if it plays otherwise, and PAUSED if paused; in any other
                        // service state its record is not touched here.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(url, CacheState.STREAMING);
                                cacheChanged = true;
                            }
                            else {
                                radio.cacheService.setStatus(url, CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        }
                        else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(url, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            }
        }
        else {
            // Without an audio service there is no current item, so play state is neither reset
            // nor set; only missing cached files are marked unavailable.
            final int numItems = radio.playlist.size();
            for (int i=0; i<numItems && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String url = item.getUri();
                    // Update service if cached file deleted
                    if (radio.cacheService.contains(url)) {
                        final CacheItem cacheItem = radio.cacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            if (!clearCache || !radio.isCached(url)) {
                                radio.cacheService.setAvailable(url, false);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(cacheChanged);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean)result;
        // The refresh is skipped if the task was cancelled, and also when no record changed, which
        // saves a redraw.
        if (!isCancelled() && cacheChanged) {
            BaseAdapter baseAdapter = (BaseAdapter)radio.getListAdapter();
            if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancellation needs no cleanup here; the loop in doInBackground already stops on isCancelled.
     */
    @Override
    protected void onCancelled() {}

}
