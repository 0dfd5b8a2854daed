/*
 * Reconciles each entry of the activity's playlist with the cache service on a background thread,
 * then refreshes the list if any cache entry changed. doInBackground reads the playlist, both
 * services and two settings. It clears availability on cached entries, may start downloads of
 * queued remote entries, and copies the player's state onto the current entry. It returns a
 * Boolean that onPostExecute receives on the UI thread. Without a bound audio service only the
 * availability pass runs, and with a null playlist or cache service nothing is done and false is
 * returned.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache state of each playlist item with the
 * playback state and marks unreferenced cached items as unavailable.
 * 
 * Methods:
 *   doInBackground - evaluates cache contents and reports whether anything changed
 *   onPostExecute - triggers an adapter refresh when something changed
 *   onCancelled - does nothing
 */
final class CacheStateRefreshTask extends AsyncTask {
    /**
     * Owning activity; doInBackground dereferences it without a null check, so it has to be
     * assigned before the task is executed.
     */
    Radio103528 radio;
    
    @Override
    protected Object doInBackground(Object params[]) {
        boolean cacheChanged = false;
        if(radio.playlist != null && radio.audioCacheService != null) {
            boolean keepReferencedSounds = AppSettings.isKeepReferencedSoundsEnabled();
            boolean backgroundDownload = AppSettings.isAutoDownloadEnabled();
            
            if(radio.audioService != null) {
                String playingKey = null;
                // When the service holds another playlist, every PLAYING or STREAMING entry here
                // is set to STOPPED, whatever isSameItem returns.
                boolean trackingThisList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When another playlist is loaded, the current item is AudioItem.empty(), so the
                // isSameItem test below compares against that instead of a real item.
                AudioItem currentItem = trackingThisList ? 
                        radio.audioService.getCurrentItem() : AudioItem.empty();
                
                int trackCount = radio.playlist.size();
                // isCancelled is checked before each entry, so a cancel stops the walk between
                // items and keeps whatever was changed so far.
                for(int j = 0; j < trackCount && !isCancelled(); j++) {
                    AudioItem item = radio.playlist.getItem(j);
                    if(item == null) {
                        continue;
                    }
                    
                    String location = item.getUri();
                    boolean activeItem = item.isSameItem(currentItem);
                    
                    if(radio.audioCacheService.contains(location)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(location);
                        // An entry loses availability when it is cached and either keep-referenced
                        // is off or isTrackCached is false; with the setting on and isTrackCached
                        // true, it stays available.
                        if(cacheItem.isCached() && (!keepReferencedSounds || 
                                !radio.isTrackCached(location))) {
                            radio.audioCacheService.setAvailable(location, false);
                            cacheChanged = true;
                        }
                        
                        CacheState itemState = cacheItem.getState();
                        if(backgroundDownload && itemState == CacheState.QUEUED) {
                            // Only cacheable entries whose source is not local are downloaded;
                            // queued local or uncacheable entries are left QUEUED.
                            if(item.isCacheable() && !item.getSource().isLocal()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        else if(itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                            if(!trackingThisList || !activeItem) {
                                radio.audioCacheService.setStatus(location, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                    }
                    
                    // This block runs whether or not the cache service held the URI. It flags a
                    // change on every pass while the player is playing or paused, so the adapter
                    // refreshes on each run during playback; a player that is neither leaves the
                    // status unchanged.
                    if(trackingThisList && activeItem) {
                        playingKey = location;
                        if(radio.audioService.isPlaying()) {
                            if(radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(playingKey, CacheState.STREAMING);
                                cacheChanged = true;
                            }
                            else {
                                radio.audioCacheService.setStatus(playingKey, CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        }
                        else if(radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(playingKey, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            }
            else {
                // Without a bound audio service no status is touched; only the availability rule
                // above applies.
                int trackCount = radio.playlist.size();
                for(int j = 0; j < trackCount && !isCancelled(); j++) {
                    AudioItem item = radio.playlist.getItem(j);
                    if(item == null) {
                        continue;
                    }
                    
                    String location = item.getUri();
                    if(radio.audioCacheService.contains(location)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(location);
                        if(cacheItem.isCached() && (!keepReferencedSounds || 
                                !radio.isTrackCached(location))) {
                            radio.audioCacheService.setAvailable(location, false);
                            cacheChanged = true;
                        }
                    }
                }
            }
        }
        else if(radio.playlist != null && radio.audioCacheService == null) {
            // cache service not bound, nothing to do
        }
        // The flag is boxed because the raw AsyncTask passes its result as an Object.
        return new Boolean(cacheChanged);
    }

    @Override
    protected void onCancelled() {
        
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean) result;
        // A cancelled task leaves the list untouched.
        if(isCancelled()) {
            return;
        }
        
        if(cacheChanged.booleanValue()) {
            // The adapter is null until one is set, so the refresh is skipped then.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
