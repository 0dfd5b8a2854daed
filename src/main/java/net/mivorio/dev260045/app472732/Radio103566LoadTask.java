/*
 * Runs a pass over every playlist entry off the UI thread. Each URI is checked against the cache
 * service and the player service, and corrected cached flags and play states are written back into
 * the cache service. doInBackground records whether anything changed, and onPostExecute, on the UI
 * thread, redraws the list only in that case. The task reads the station's fields directly, so it
 * sees the services and the playlist as they are while it runs.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cached flags and play states of the station's playlist in line
 * with the services. It returns true when the list needs redrawing. The station field must be set
 * before execute.
 */
final class Radio103566LoadTask extends AsyncTask
{
	Radio103566LoadTask()
	{
	}
	
	/**
	 * Must be set by the caller before execute, because doInBackground dereferences it without a
	 * check.
	 */
	Radio103566 station;
	
	@Override
	protected final Object doInBackground(Object[] voidParams)
	{
		boolean doUiUpdate = false;
		
		// Without a playlist or a cache service there is nothing to reconcile, and the result is
		// false.
		if (station.playlist != null && station.audioCacheService != null)
		{
			// Both settings are read once per pass, so a change made during the pass applies from
			// the next run on.
			boolean cachingEnabled = AppSettings.isKeepReferencedSoundsEnabled();
			boolean autoDownloadEnabled = AppSettings.isAutoDownloadEnabled();
			
			if (station.audioService != null)
			{
				boolean playingActivePlaylist = station.playlist.isSamePlaylist(station.audioService.getPlaylist());
				// When the service plays another playlist, an empty item stands in, so no entry
				// here counts as the current track.
				AudioItem currentItem = playingActivePlaylist ? station.audioService.getCurrentItem() : AudioItem.empty();
				int playlistSize = station.playlist.size();
		
				// Cancellation is checked before each item, so a cancel stops the pass between
				// entries.
				for (int i = 0; i < playlistSize && !this.isCancelled(); i++)
				{
					AudioItem playlistItem = station.playlist.getItem(i);
					if (playlistItem != null)
					{
						String playlistItemUri = playlistItem.getUri();
						boolean isCurrentlyPlayingTrack = playlistItem.isSameItem(currentItem);
						
						if (station.audioCacheService.contains(playlistItemUri))
						{
							// getItem is reached only after contains returned true, so the item is
							// used without a null check.
							CacheItem cacheItem = station.audioCacheService.getItem(playlistItemUri);
							// A cached entry stays cached only when caching is enabled and
							// isDownloaded returns true for its URI. Otherwise the flag is
							// cleared.
							if (cacheItem.isCached())
							{
								boolean isDownCachePinned = false;
								if (cachingEnabled)
									isDownCachePinned = station.isCached(playlistItemUri);
								
								if (!isDownCachePinned)
								{
									station.audioCacheService.setAvailable(playlistItemUri, false);
									doUiUpdate = true;
								}
							}
							
							CacheState cacheState = cacheItem.getState();
							// Auto-download starts only QUEUED items that are cacheable and not
							// from a local source.
							if (autoDownloadEnabled && cacheState == CacheState.QUEUED)
							{
								// Example: with auto-download on, a QUEUED remote track that is
								// cacheable starts a download, while a local one stays QUEUED.
								if (playlistItem.isCacheable() && !playlistItem.getSource().isLocal())
								{
									// Start caching the queued track
									station.audioCacheService.download(playlistItem.getUri(), false, false);
								}
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark on anything but the service's
								// current track is stale and becomes STOPPED.
								if (!playingActivePlaylist || !isCurrentlyPlayingTrack)
								{
									station.audioCacheService.setStatus(playlistItemUri, CacheState.STOPPED);
									doUiUpdate = true;
								}
							}
						}
						
						// This runs after the stale reset, so the current track's real state wins.
						// It applies whether or not the cache held the URI.
						if (playingActivePlaylist && isCurrentlyPlayingTrack)
						{
							// isPlaying is tested before isPaused. A service that is neither
							// playing nor paused leaves the state as it is, and for the current
							// track the stale reset above does not apply.
							if (station.audioService.isPlaying())
							{
								if (station.audioService.isStreaming())
								{
									// This track is being streamed
									station.audioCacheService.setStatus(playlistItemUri, CacheState.STREAMING);
									doUiUpdate = true;
								}
								else
								{
									// This track is being played from local storage
									station.audioCacheService.setStatus(playlistItemUri, CacheState.PLAYING);
									doUiUpdate = true;
								}
							}
							else if (station.audioService.isPaused())
							{
								station.audioCacheService.setStatus(playlistItemUri, CacheState.PAUSED);
								doUiUpdate = true;
							}
						}
					}
				}
			}
			else
			{
				// With no player service, only cached flags are checked. Play states are left
				// untouched.
				int playlistSize = station.playlist.size();
		
				for (int i = 0; i < playlistSize && !this.isCancelled(); i++)
				{
					AudioItem playlistItem = station.playlist.getItem(i);
					if (playlistItem != null)
					{
						String playlistItemUri = playlistItem.getUri();
						if (station.audioCacheService.contains(playlistItemUri))
						{
							CacheItem cacheItem = station.audioCacheService.getItem(playlistItemUri);
							if (cacheItem.isCached())
							{
								boolean isDownCachePinned = false;
								if (cachingEnabled)
									isDownCachePinned = station.isCached(playlistItemUri);
								
								if (!isDownCachePinned)
								{
									station.audioCacheService.setAvailable(playlistItemUri, false);
									doUiUpdate = true;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			if (station.playlist != null)
			{
				AudioCacheService cacheService = station.audioCacheService;
			}
		}
		
		// The result is boxed for the raw AsyncTask signature and unboxed again in onPostExecute.
		return new Boolean(doUiUpdate);
	}

	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// The cast relies on doInBackground always returning a Boolean.
		Boolean doUiUpdate = (Boolean)result;
		// A cancelled task never touches the adapter, even if it found changes.
		if (!isCancelled())
		{
			if (doUiUpdate)
			{
				// The adapter is fetched at post time, and a missing adapter is skipped.
				BaseAdapter playlistAdapter = (BaseAdapter) station.getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.notifyDataSetChanged();
			}
		}
	}
}
