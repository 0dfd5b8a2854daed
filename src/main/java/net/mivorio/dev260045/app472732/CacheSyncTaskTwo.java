/*
 * Background pass over Radio103617's playlist that brings the cache service's per-URL records in
 * line with settings and playback, and returns whether any record changed. Cached entries that are
 * no longer kept are marked unavailable, and queued remote items are downloaded when auto-download
 * is on. Stale PLAYING or STREAMING marks become STOPPED, and the audio service's current state is
 * written onto its current item. With no audio service only availability is checked. A true result
 * makes onPostExecute refresh the list adapter.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskTwo extends AsyncTask
{
    /**
     * This has no constructor and must be set before execute, because doInBackground reads it at
     * once.
     */
    Radio103617 activity;
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // The settings are sampled once per run; changes during a pass apply next time.
            final boolean cacheEnabled = AppSettings.isKeepReferencedSoundsEnabled();
            final boolean autoDownload = AppSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                // This is false when the activity's list is not the one the service plays; then
                // nothing counts as current and no state is mirrored.
                final boolean isServicePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (isServicePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                }
                else {
                    // This is only a comparison placeholder, since the mirroring block also
                    // requires isServicePlaylist.
                    currentItem = AudioItem.empty();
                }
                final int count = this.activity.playlist.size();
                changed = false;
                // The count is fixed at the start, and isCancelled is tested before each item, so
                // cancellation ends the pass between items.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrent = item.isSameItem(currentItem);
                        if (this.activity.cacheService.contains(url)) {
                            final CacheItem cacheItem = this.activity.cacheService.getItem(url);
                            // A cached entry is marked unavailable unless keeping referenced
                            // sounds is on and the activity's isCached confirms the URL. For
                            // example, turning the setting off makes every cached entry
                            // unavailable on the next pass.
                            if (cacheItem.isCached() && !(cacheEnabled && this.activity.isCached(url))) {
                                this.activity.cacheService.setAvailable(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // Downloads are started only for QUEUED items that are cacheable and
                            // not backed by a local source.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    final LinkedHyperlink link = item.getSource();
                                    if (!link.isLocal()) {
                                        this.activity.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                // Only the service's current item may stay PLAYING or STREAMING.
                                // For example, a track left PLAYING after the service moved on
                                // becomes STOPPED.
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // mirror the service's playback state on the current item
                        if (isServicePlaylist && isCurrent) {
                            // This applies even without a cache record for the URL. A playing
                            // service wins over a paused one, and every such pass sets changed, so
                            // the adapter refreshes each run while playback is active or paused.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without an audio service no status is touched; only availability is corrected.
                final int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        if (this.activity.cacheService.contains(url) && this.activity.cacheService.getItem(url).isCached()
                                && !(cacheEnabled && this.activity.isCached(url))) {
                            this.activity.cacheService.setAvailable(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            if (this.activity.playlist != null) {
                final AudioCacheService audioCacheService = this.activity.cacheService;
            }
            // With no playlist or no cache service the pass reports no change.
            changed = false;
        }
        return new Boolean(changed);
    }
    
    /**
     * Nothing to release on cancel; the loop's isCancelled test does the stopping.
     */
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean changed = (Boolean)o;
        // This runs on the UI thread, so the adapter can be notified directly, and only when the
        // pass changed something.
        if (!this.isCancelled() && changed) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
