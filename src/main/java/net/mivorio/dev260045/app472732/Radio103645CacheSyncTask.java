/*
 * Walks the activity's playlist off the UI thread and corrects the cache service's record for each
 * item whose URI it knows. Stale cached flags are cleared, queued remote items are downloaded
 * again, PLAYING or STREAMING states left on items that are no longer current are stopped, and the
 * current item then takes the player's live state. The loop checks isCancelled on each pass, so a
 * cancelled run stops early. onPostExecute then redraws the list on the UI thread.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio103645's cache-sync task, which onStop cancels: brings the cache service's cached flags and
 * states in line with storage and the player. Returns true when any item changed; radio must be set
 * before execute.
 */
final class Radio103645CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

    Radio103645 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        if (radio.playlist == null || radio.audioCacheService == null) {
            return false;
        }
        // Storage is checked once per run, so every item is judged against the same value.
        boolean storageAvailable = AppSettings.isStorageAvailable();
        boolean isCurrentPlaylist = radio.isPlayingThisPlaylist();
        // Outside the playing playlist the empty item is used, and every later use of currentItem
        // is guarded by isCurrentPlaylist, so it is never matched.
        AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        boolean changed = false;
        for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            String key = (item != null) ? item.getUri() : null;
            if (key == null || !radio.audioCacheService.contains(key)) {
                continue;
            }
            CacheItem cacheItem = radio.audioCacheService.getItem(key);
            // The cached flag is dropped when the cached copy can no longer be found.
            if (cacheItem.isCached() && (!storageAvailable || !radio.isCached(key))) {
                radio.audioCacheService.setAvailable(key, false);
                changed = true;
            }
            // Without the audio service, only the cached-flag step above applies to an item.
            if (radio.audioService == null) {
                continue;
            }
            CacheState state = cacheItem.getState();
            if (storageAvailable && state == CacheState.QUEUED) {
                // A queued remote item is downloaded again; this is no change of the rows.
                if (item.isCacheable() && !item.getSource().isLocal()) {
                    radio.audioCacheService.download(key, false, false);
                }
            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                    && (!isCurrentPlaylist || !item.isSameItem(currentItem))) {
                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
            }
            // This runs after the stop step, so the current item ends with its live state. For
            // example, a current item marked STREAMING whose player now plays without streaming
            // becomes PLAYING. While playing, changed is set on every run even if the state is
            // unchanged. A current item that is neither playing nor paused keeps its state.
            if (isCurrentPlaylist && item.isSameItem(currentItem)) {
                if (radio.audioService.isPlaying()) {
                    radio.audioCacheService.setStatus(key, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (radio.audioService.isPaused()) {
                    radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // The rows are redrawn only after a run that finished uncancelled and changed something.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

}
