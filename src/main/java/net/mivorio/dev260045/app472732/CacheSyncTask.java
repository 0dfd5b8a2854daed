/*
 * Brings the cache service's per-item state in line with the playlist and the audio service in the
 * background, then refreshes the list adapter on the UI thread if anything changed. Without an
 * audio service it only updates availability. With one, it also resets stale playback states and
 * writes the current item's live state. doInBackground returns a Boolean that onPostExecute uses
 * to decide on notifyDataSetChanged.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// ---- Cache sync background task ----
final class CacheSyncTask extends AsyncTask {
    /**
     * No constructor sets this field, so the creator must assign it before execute; doInBackground
     * dereferences it without a check.
     */
    Radio103548 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or cache service nothing is touched and the result is false.
        if (radio.playlist != null && radio.cacheService != null) {
            // Holds the keep-referenced-sounds setting: when true, a cached item that
            // radio.isCached also reports stays available.
            boolean playlistUpdated = AppSettings.isKeepReferencedSoundsEnabled();
            // Holds the auto-download setting, which decides whether QUEUED items are sent to
            // download again.
            boolean deleteQueued = AppSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                boolean matchesPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // If the service holds another playlist, currentItem is AudioItem.empty() and
                // matchesPlaylist is false, so every PLAYING or STREAMING entry below is set to
                // STOPPED.
                AudioItem currentItem = matchesPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                int count = radio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops between items and
                // changes already made remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String audioId = item.getUri();
                        boolean isCurrentItem = item.isSameItem(currentItem);
                        if (radio.cacheService.contains(audioId)) {
                            CacheItem cacheItem = radio.cacheService.getItem(audioId);
                            // Example: with the setting off, every cached item becomes
                            // unavailable; with it on, only those radio.isCached rejects do.
                            if (cacheItem.isCached() && !(playlistUpdated && radio.isCached(audioId))) {
                                radio.cacheService.setAvailable(audioId, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With auto-download enabled, queued items that are downloadable and
                            // not local are queued again.
                            if (deleteQueued && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Only the current item of the service's own playlist may keep
                                // PLAYING or STREAMING.
                                if (!matchesPlaylist || !isCurrentItem) {
                                    radio.cacheService.setStatus(audioId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs even for items the cache service does not contain: STREAMING
                        // or PLAYING while playing, PAUSED while paused, untouched otherwise.
                        if (matchesPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(audioId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(audioId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(audioId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service no item can be current, so only availability changes,
                // under the same keep rule as above.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String audioId = item.getUri();
                        if (radio.cacheService.contains(audioId)) {
                            CacheItem cacheItem = radio.cacheService.getItem(audioId);
                            if (cacheItem.isCached()) {
                                if (playlistUpdated) {
                                    if (radio.isCached(audioId)) {
                                        continue;
                                    }
                                }
                                radio.cacheService.setAvailable(audioId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // AsyncTask is used raw here, so the flag goes to onPostExecute boxed as an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task skips the refresh even when it made changes.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // no-op
    }
}
