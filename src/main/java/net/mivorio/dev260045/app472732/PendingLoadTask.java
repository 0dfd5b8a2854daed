/*
 * AsyncTask that walks Radio103601's playlist off the UI thread and corrects the cache service's
 * entries. Cached entries whose check fails become unavailable, queued entries may be sent to
 * download, and stale PLAYING or STREAMING marks are reset while the current track gets its live
 * state. doInBackground returns a Boolean. onPostExecute, on the UI thread, refreshes the list
 * adapter only when that Boolean is true. The radio field must be set before execute, since
 * doInBackground reads it without a null check.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache service's per-item status in line with Radio103601's playlist and playback
 * state in the background. It reports whether anything changed; onStop cancels it.
 */
final class PendingLoadTask extends AsyncTask {

    /**
     * Set by whoever creates the task. It is read on the background thread for the playlist and
     * services, then on the UI thread for the adapter.
     */
    Radio103601 radio;

    @Override
    protected final Object doInBackground(Object... unused) {
        boolean needsUpdate = false;
        // With no playlist or no cache service, the task changes nothing and reports false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both settings are read once per run, so a change only takes effect on the next run.
            boolean cacheEnabled = AppSettings.isKeepReferencedSoundsEnabled();
            boolean persistCache = AppSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // Live statuses are only applied when the service is playing this same playlist.
                boolean playlistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // AudioItem.empty() stands in for the playing item when another playlist is
                // playing.
                AudioItem playingItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // Example: three items, with the service playing this playlist, item 1 streaming
                // and item 0 still marked PLAYING. Item 0 is set to STOPPED and item 1 to
                // STREAMING. Item 2 is untouched unless its cache check fails, and the run returns
                // true.
                int playlistSize = radio.playlist.size();
                // The loop also checks isCancelled(), so a cancelled run stops partway. Items
                // already updated keep their new state.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem currentItem = radio.playlist.getItem(i);
                    if (currentItem != null) {
                        // The item's URI is its key in the cache service.
                        String key = currentItem.getUri();
                        boolean isCurrentTrack = currentItem.isSameItem(playingItem);
                        if (radio.audioCacheService.contains(key)) {
                            // getItem is only reached after contains, so cachedItem is the
                            // service's entry for this key.
                            CacheItem cachedItem = radio.audioCacheService.getItem(key);
                            if (cachedItem.isCached()) {
                                // With the cache disabled, every available entry is marked
                                // unavailable without calling isCached.
                                boolean waitResult = cacheEnabled && radio.isCached(key);
                                if (!waitResult) {
                                    radio.audioCacheService.setAvailable(key, false);
                                    needsUpdate = true;
                                }
                            }
                            CacheState status = cachedItem.getState();
                            // A queued entry is only downloaded when persistence is on, the item
                            // is cacheable, and its location is not local.
                            if (persistCache && status == CacheState.QUEUED) {
                                if (currentItem.isCacheable() && !currentItem.getSource().isLocal()) {
                                    // Each run requests the download again for as long as the
                                    // entry stays QUEUED.
                                    radio.audioCacheService.download(currentItem.getUri(), false, false);
                                }
                            } else {
                                // A PLAYING or STREAMING status left on anything but the current
                                // track is reset to STOPPED.
                                if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!playlistPlaying || !isCurrentTrack)) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }
                        // This runs after the reset above, so the current track always ends with
                        // its live status. needsUpdate becomes true on every run while playing or
                        // paused, even when the status did not change.
                        if (playlistPlaying && isCurrentTrack) {
                            // Streaming is checked only inside playing, so a paused track gets
                            // PAUSED. A current track that is neither playing nor paused keeps
                            // whatever status it had.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service, only availability is checked; no status is changed.
                int playlistSize = radio.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem currentItem = radio.playlist.getItem(i);
                    if (currentItem != null) {
                        String key = currentItem.getUri();
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(key);
                            if (cachedItem.isCached()) {
                                // Same availability rule as the branch above.
                                boolean waitResult = cacheEnabled && radio.isCached(key);
                                if (!waitResult) {
                                    radio.audioCacheService.setAvailable(key, false);
                                    needsUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed so it can travel through AsyncTask's Object result to onPostExecute.
        return Boolean.valueOf(needsUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;
        // The list is refreshed only for a run that finished uncancelled and changed something.
        if (!isCancelled() && needsUpdate.booleanValue()) {
            // The adapter may not be set yet, hence the null check. The cast requires a
            // BaseAdapter subclass.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
