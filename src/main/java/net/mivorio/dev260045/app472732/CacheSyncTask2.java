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
			boolean purgePolicy = AppSettings.isPurgePolicyEnabled();
			boolean queueNext = AppSettings.isQueueNextEnabled();
			
			// Check if the same playlist is playing
			if ( radio.audioService != null )
			{
				final Playlist svcPlaylist = radio.audioService.getPlaylist();
				// Only when the service plays this same playlist can an item be current. Otherwise
				// the current item is AudioItem.empty(), and the checks below also require
				// playing.
				final boolean playing = radio.playlist.isSameAs( svcPlaylist );
				final AudioItem svcCurrentItem = playing ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int count = radio.playlist.size();

				// The loop stops early on cancel, and changes already made stay.
				for ( int i = 0; i < count && ! isCancelled(); i++ )
				{
					AudioItem item = radio.playlist.getItem( i );
					if ( item != null )
					{
						final String itemID = item.getId();
						
						final boolean current = item.isSameAs( svcCurrentItem );

						// Make sure that all non-playing items in cache are marked as STOPPED
						if ( radio.audioCacheService.contains( itemID ) )
						{
							CacheItem cacheItem = radio.audioCacheService.getItem( itemID );
							// Remove the expired item, unless the purge policy keeps it while in use.
							if ( cacheItem.isExpired() && ! ( purgePolicy && Radio103583.isItemInUse( radio, itemID ) ) )
							{
								radio.audioCacheService.remove( itemID, false );
								changed = true;
							}
							
							final CacheState itemState = cacheItem.getState();
							// Queue the QUEUED item for caching again.
							if ( queueNext && itemState == CacheState.QUEUED )
							{
								// Only cacheable items with a non-local location are queued for
								// caching again.
								if ( item.isCacheable() && ! item.getLocation().isLocal() )
								{
									radio.audioCacheService.startCaching( item.getId(), false, false );
								}
							}
							// Mark a playing or streaming item as stopped unless it is the current one.
							else if ( itemState == CacheState.PLAYING || itemState == CacheState.STREAMING )
							{
								// Stale PLAYING or STREAMING states are reset, so only the current
								// item shows as active.
								if ( ! playing || ! current ) 
								{
									radio.audioCacheService.setState( itemID, CacheState.STOPPED );
									changed = true;
								}
							}
						}

						// setState runs whether or not contains() found the item. Streaming takes
						// precedence over playing, and a player that is neither playing nor paused
						// leaves the state unchanged.
						if ( playing && current )
						{
							if ( radio.audioService.isPlaying() )
							{
								if ( radio.audioService.isStreaming() )
								{
									radio.audioCacheService.setState( itemID, CacheState.STREAMING );
									changed = true;
								}
								else
								{
									radio.audioCacheService.setState( itemID, CacheState.PLAYING );
									changed = true;
								}
							}
							else if ( radio.audioService.isPaused() )
							{
								radio.audioCacheService.setState( itemID, CacheState.PAUSED );
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the player, only remove expired cached items of the playlist.
				final int count = radio.playlist.size();

				// Without the player, no states change; only expired items are removed, subject to
				// the purge policy.
				for ( int i = 0; i < count && ! isCancelled(); i++ )
				{
					AudioItem item = radio.playlist.getItem( i );
					if ( item != null )
					{
						final String itemID = item.getId();
						if ( radio.audioCacheService.contains( itemID ) )
						{
							if ( radio.audioCacheService.getItem( itemID ).isExpired() )
							{
								// Keep the item if the purge policy protects it while in use.
								if ( ! ( purgePolicy && Radio103583.isItemInUse( radio, itemID ) ) )
								{
									radio.audioCacheService.remove( itemID, false );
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
