/*
 * Turns download progress broadcasts from FileDownloader into updates on the service's cache map,
 * and forwards most of them as AudioCache broadcasts. Each branch first checks that the source URI
 * is non-empty and already in the map. Downloads for unknown URIs leave no trace. Status moves
 * through DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The destination path and the autoplay
 * flag are passed on unchanged.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String Action= intent.getAction();
    // This check is not part of the else chain that follows, so a DOWNLOADING intent is also
    // compared against the later actions. It matches none of them.
    if ("net.mivorio.dev260045.app472732.FileDownloader.broadcast.DOWNLOADING".equals(Action))
    {
      String Fromuri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
      boolean contains;
      if (Fromuri != null)
      {
        if (Fromuri.length() > 0)
        {
          contains = this.service.cacheMap.contains(Fromuri);
          if (contains == true)
          {
            String Topath = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.TO_PATH");
            this.service.cacheMap.setStatus(Fromuri, CacheState.DOWNLOADING);
            this.service.broadcastDownloading(Fromuri, Topath);
          }
        }
      }
    }
    if ("net.mivorio.dev260045.app472732.FileDownloader.broadcast.DOWNLOADED".equals(Action))
    {
      String Fromuri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
      boolean contains;
      if (Fromuri != null)
      {
        if (Fromuri.length() > 0)
        {
          contains = this.service.cacheMap.contains(Fromuri);
          if (contains == true)
          {
            String Topath = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.TO_PATH");
            // The entry is marked available before its status changes, so anything that reacts to
            // the DOWNLOADED status already sees the file as present.
            this.service.cacheMap.setAvailable(Fromuri, true);
            this.service.cacheMap.setStatus(Fromuri, CacheState.DOWNLOADED);
            // The autoplay flag comes from the downloader's broadcast, which carries the value
            // that download() put in its start intent.
            boolean auto = intent.getBooleanExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(Fromuri, Topath, auto);
          }
        }
      }
    }
    else if ("net.mivorio.dev260045.app472732.FileDownloader.broadcast.CANCELLED".equals(Action))
    {
      String Fromuri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
      if (Fromuri != null)
      {
        if (Fromuri.length() > 0)
        {
          boolean contains = this.service.cacheMap.contains(Fromuri);
          if (contains == true)
            this.service.cacheMap.setStatus(Fromuri, CacheState.CANCELLED);
        }
      }
    }
    else if ("net.mivorio.dev260045.app472732.FileDownloader.broadcast.ERROR".equals(Action))
    {
      String Fromuri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
      if (Fromuri != null)
      {
        if (Fromuri.length() > 0)
        {
          boolean contains = this.service.cacheMap.contains(Fromuri);
          if (contains == true)
          {
            this.service.cacheMap.setStatus(Fromuri, CacheState.ERROR);
            String Error= intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE");
            // With a message, listeners get the URI and the text. Without one, they get the
            // generic error broadcast, which carries no URI.
            if ((Error != null) && (Error.length() > 0))
            {
              this.service.broadcastErrorMessage(Fromuri, Error);
              return;
            }
            this.service.broadcastError();
          }
        }
      }
    }
  }
}
