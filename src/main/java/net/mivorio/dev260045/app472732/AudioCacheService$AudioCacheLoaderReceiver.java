/*
 * Listens for the results of a cache-file load and applies them to the owning AudioCacheService.
 * Each result is matched against the service's loadingFile, and results for any other file are
 * dropped. A successful load replaces the service's cache map and records the file in
 * pendingSaveFile. Every accepted result clears the loading state.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      String LoadedFile = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
      // A missing name, or a load that is no longer the current one, is ignored. For example,
      // LOADED for "a.dat" while loadingFile is "b.dat" changes nothing.
      if (LoadedFile == null || !LoadedFile.equals(service.loadingFile))
      {
        return;
      }
      // The loaded file becomes the one that loadCache saves before it switches to another file,
      // and that onDestroy saves.
      this.service.pendingSaveFile = LoadedFile;
      this.service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("net.mivorio.dev260045.app472732.extra.AUDIO_CACHE");
      if (LoadedFile.equals(this.service.pendingLoadFile))
        this.service.pendingLoadFile = "";
      // The map that arrives in the intent gets a service listener, in the same way onCreate sets
      // one on its own map.
      this.service.cacheMap.setListener(new ServiceCacheListener(this.service));
      this.service.broadcastLoaded(LoadedFile);
      this.service.loading = false;
      this.service.loadingFile = "";
      return ;
    }
    if ("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    {
      String cancelledFile=intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
      if (cancelledFile  == null || !cancelledFile .equals(this.service.loadingFile ))
        return ;
      this.service.broadcastCancelled(cancelledFile );
      this.service.loading = false;
      this.service.loadingFile = "";
      return ;
    }
    if ("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.ERROR".equals(action))
    {
      String failedFile=intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
      if (failedFile == null || !failedFile.equals(this.service.loadingFile ))
        return ;
      this.service.broadcastError();
      this.service.loading = false;
      this.service.loadingFile = "";
      return ;
    }
  }
}
