/*
 * Reconciles the cache service's per-URL state with each item of the Radio103625 playlist, then
 * refreshes the list if anything changed. doInBackground walks the playlist, stopping early once
 * the task is cancelled, and sets a flag after every setAvailable or setStatus call. onPostExecute
 * reads that flag on the UI thread and notifies the list adapter. With an audio service it also
 * queues downloads and copies the service's playing, streaming or paused state onto the current
 * item; without one it only checks availability.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for synchronizing cache state for all items in the playlist.
 */
final class CacheSyncTask5 extends AsyncTask {

	/**
	 * doInBackground dereferences radio with no null check, so it has to be assigned before the
	 * task is executed.
	 */
	Radio103625 radio;

	@Override
	protected Object doInBackground(Object[] objects) {
		boolean cacheChanged = false;
		// When the playlist or the cache service is absent this returns false, so onPostExecute
		// leaves the list untouched.
		if (radio.playlist == null || radio.audioCacheService == null) return new Boolean(cacheChanged);
		boolean clearCache = AppSettings.isKeepReferencedSoundsEnabled();
		boolean autoCache = AppSettings.isAutoDownloadEnabled();
		// Get cached items
		if (radio.audioService != null) {
			// If the service plays a different playlist, currentItem is AudioItem.empty(), so
			// isCurrentItem below is meant to match no playlist entry.
			final boolean playingCurrentList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			final AudioItem currentItem = playingCurrentList ? radio.audioService.getCurrentItem() : AudioItem.empty();
			final int numItems = radio.playlist.size();
			for (int i=0; i<numItems && !isCancelled(); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item != null) {
					String url = item.getUri();
					boolean isCurrentItem = item.isSameItem(currentItem);
					// Update service if cached file deleted
					if (radio.audioCacheService.contains(url)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(url);
						if (cacheItem.isCached()) {
							// With the keep-referenced setting off every cached entry is marked
							// unavailable; with it on, only entries whose file
							// isCachedFileAvailable reports missing.
							if (!clearCache || !Radio103625.isCachedFileAvailable(radio, url)) {
								radio.audioCacheService.setAvailable(url, false);
								cacheChanged = true;
							}
						}
						// Queue for auto-caching
						CacheState state = cacheItem.getState();
						// A QUEUED item downloads only with auto-download on, a cacheable item and
						// a non-local source; being the if branch, QUEUED never reaches the
						// STOPPED reset.
						if (autoCache && state == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getSource().isLocal()) {
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						}
						// Playing or streaming
						else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
								(!playingCurrentList || !isCurrentItem)) {
							radio.audioCacheService.setStatus(url, CacheState.STOPPED);
							cacheChanged = true;
						}
					}
					// Playing or streaming current item
					if (playingCurrentList && isCurrentItem) {
						// Streaming wins over plain playing; a service that is neither playing nor
						// paused leaves the current item's status as the earlier steps left it.
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(url, CacheState.STREAMING);
								cacheChanged = true;
							}
							else {
								radio.audioCacheService.setStatus(url, CacheState.PLAYING);
								cacheChanged = true;
							}
						}
						else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							cacheChanged = true;
						}
					}
				}
			}
		}
		else {
			final int numItems = radio.playlist.size();
			for (int i=0; i<numItems && !isCancelled(); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item != null) {
					String url = item.getUri();
					// Update service if cached file deleted
					if (radio.audioCacheService.contains(url)) {
						CacheItem cacheItem = radio.audioCacheService.getItem(url);
						if (cacheItem.isCached()) {
							if (!clearCache || !Radio103625.isCachedFileAvailable(radio, url)) {
								radio.audioCacheService.setAvailable(url, false);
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
		// A cancelled task or an unchanged cache skips notifyDataSetChanged, so the adapter
		// redraws only after a real state change.
		if (!isCancelled() && cacheChanged) {
			BaseAdapter baseAdapter = (BaseAdapter)radio.getListAdapter();
			if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCancelled() {}

}
