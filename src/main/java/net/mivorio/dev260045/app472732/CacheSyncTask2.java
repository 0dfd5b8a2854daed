package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * In the background, reconciles the cache entries of the playlist's items with the player's state
 * and returns a Boolean telling whether anything changed.
 */
final class CacheSyncTask2 extends AsyncTask
	{
		/**
		 * This must be set before execute, because doInBackground reads it with no null check.
		 */
		Radio103583 radio;
		
		@Override
		protected final Object doInBackground( Object ... params )
		{
			// There is nothing to sync without both a playlist and a cache service.
			if ( radio.playlist == null || radio.audioCacheService == null )
			{
				return Boolean.valueOf( false );
			}

			boolean changed = false;
			boolean purgePolicy = AppSettings.isKeepReferencedSoundsEnabled();
			boolean queueNext = AppSettings.isAutoDownloadEnabled();
			
			// Check if the same playlist is playing
			if ( radio.audioService != null )
			{
				final Playlist svcPlaylist = radio.audioService.getPlaylist();
				// Only when the service plays this same playlist can an item be current. Otherwise
				// the current item is AudioItem.empty(), and the checks below also require
				// playing.
				final boolean playing = radio.playlist.isSamePlaylist( svcPlaylist );
				final AudioItem svcCurrentItem = playing ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int count = radio.playlist.size();

				// The loop stops early on cancel, and changes already made stay.
				for ( int i = 0; i < count && ! isCancelled(); i++ )
				{
					AudioItem item = radio.playlist.getItem( i );
					if ( item != null )
					{
						final String itemID = item.getUri();
						
						final boolean current = item.isSameItem( svcCurrentItem );

						// Make sure that all non-playing items in cache are marked as STOPPED
						if ( radio.audioCacheService.contains( itemID ) )
						{
							CacheItem cacheItem = radio.audioCacheService.getItem( itemID );
							// Mark the cached copy unavailable, unless the keep policy keeps it while its file is there.
							if ( cacheItem.isCached() && ! ( purgePolicy && radio.isCached( itemID ) ) )
							{
								radio.audioCacheService.setAvailable( itemID, false );
								changed = true;
							}
							
							final CacheState itemState = cacheItem.getState();
							// Queue the QUEUED item for caching again.
							if ( queueNext && itemState == CacheState.QUEUED )
							{
								// Only cacheable items with a non-local location are queued for
								// caching again.
								if ( item.isCacheable() && ! item.getSource().isLocal() )
								{
									radio.audioCacheService.download( item.getUri(), false, false );
								}
							}
							// Mark a playing or streaming item as stopped unless it is the current one.
							else if ( itemState == CacheState.PLAYING || itemState == CacheState.STREAMING )
							{
								// Stale PLAYING or STREAMING states are reset, so only the current
								// item shows as active.
								if ( ! playing || ! current ) 
								{
									radio.audioCacheService.setStatus( itemID, CacheState.STOPPED );
									changed = true;
								}
							}
						}

						// setStatus runs whether or not contains() found the item. Streaming takes
						// precedence over playing, and a player that is neither playing nor paused
						// leaves the state unchanged.
						if ( playing && current )
						{
							if ( radio.audioService.isPlaying() )
							{
								if ( radio.audioService.isStreaming() )
								{
									radio.audioCacheService.setStatus( itemID, CacheState.STREAMING );
									changed = true;
								}
								else
								{
									radio.audioCacheService.setStatus( itemID, CacheState.PLAYING );
									changed = true;
								}
							}
							else if ( radio.audioService.isPaused() )
							{
								radio.audioCacheService.setStatus( itemID, CacheState.PAUSED );
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the player, only mark cached copies of the playlist unavailable.
				final int count = radio.playlist.size();

				// Without the player, no states change; only cached flags are cleared, subject to
				// the keep policy.
				for ( int i = 0; i < count && ! isCancelled(); i++ )
				{
					AudioItem item = radio.playlist.getItem( i );
					if ( item != null )
					{
						final String itemID = item.getUri();
						if ( radio.audioCacheService.contains( itemID ) )
						{
							if ( radio.audioCacheService.getItem( itemID ).isCached() )
							{
								// Keep the flag if the keep policy protects it while its file is there.
								if ( ! ( purgePolicy && radio.isCached( itemID ) ) )
								{
									radio.audioCacheService.setAvailable( itemID, false );
									changed = true;
								}
							}
						}
					}
				}
			}

			return Boolean.valueOf( changed );
		}

		@Override
		protected final void onPostExecute( Object result )
		{
			Boolean changed = ( Boolean )result;
			// A cancelled task or an unchanged cache leaves the list untouched. doInBackground
			// always returns a Boolean, so the cast never yields null.
			if ( ! isCancelled() && changed.booleanValue() )
			{
				// Notify the adapter of data change.
				BaseAdapter adapter = ( BaseAdapter ) radio.getListAdapter();
				if ( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled()
		{
		}
	}
