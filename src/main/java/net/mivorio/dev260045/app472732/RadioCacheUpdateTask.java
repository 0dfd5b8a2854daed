/*
 * doInBackground, which AsyncTask runs off the UI thread, walks the radio's playlist and adjusts
 * the matching audioCacheService entries, then returns whether any entry changed. onPostExecute
 * refreshes the list adapter only in that case. With an audio service bound, the task also starts
 * queued downloads and sets play states; without one, it only clears availability. The constructor
 * leaves radio null and radio is read without a null check, so it must be assigned before execute.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state.
final class RadioCacheUpdateTask extends AsyncTask<Boolean, String, Boolean> {
    Radio103540 radio;

    RadioCacheUpdateTask() {
    }

    @Override
    protected final Boolean doInBackground(Boolean... params) {
        boolean updated = false;
        // Without a playlist or a cache service the task does nothing and reports false.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
            }
        } else {
            // Both settings are read once per run, so a change made while the loop runs only shows
            // on the next task.
            boolean keep = AppSettings.isKeepReferencedSoundsEnabled();
            boolean stop = AppSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                AudioItem currentItem;
                // The current track only counts when the player holds this same playlist;
                // otherwise an empty item is compared instead.
                boolean playlistPlaying = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                if (playlistPlaying) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = this.radio.playlist.size();
                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean currentTrack = item.isSameItem(currentItem);
                        if (this.radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // A cached entry is made unavailable unless keep is on and
                            // radio.isCached(key) holds. With keep off, every cached entry is
                            // cleared.
                            if (cacheItem.isCached() && !(keep && this.radio.isCached(key))) {
                                this.radio.audioCacheService.setAvailable(key, false);
                                updated = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Under auto-download, a QUEUED entry starts a download only for a
                            // cacheable, non-local item and skips the state check below.
                            // Otherwise, an entry left PLAYING or STREAMING that is not the
                            // current track of the playing playlist becomes STOPPED.
                            if (stop && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistPlaying || !currentTrack)) {
                                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // This runs even when the key is absent from the cache service. The
                        // current track's status follows the player: STREAMING or PLAYING while
                        // playing, PAUSED when paused, and left alone otherwise.
                        if (playlistPlaying && currentTrack) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                int count = this.radio.playlist.size();
                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.audioCacheService.contains(key) && this.radio.audioCacheService.getItem(key).isCached() && !(keep && this.radio.isCached(key))) {
                            this.radio.audioCacheService.setAvailable(key, false);
                            updated = true;
                        }
                    }
                    i++;
                }
            }
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Skipped when cancelled or when no entry changed, which avoids a needless redraw of the
        // list.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
