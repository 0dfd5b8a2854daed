/*
 * Handles the results of a cache-file save for AudioCacheService. A result counts only if it names
 * the file in savingFile. SAVED, CANCELLED and ERROR each clear the saving state and then start
 * any load that loadCache queued in pendingLoadFile. So a queued load runs however the save ends.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      String savedFile = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
      // Only the save now in flight counts. A stale or unnamed broadcast leaves saving and
      // pendingLoadFile as they are.
      if ((savedFile == null) || (!savedFile.equals(this.service.savingFile)))
        return;
      this.service.broadcastSaved(savedFile);
      this.service.saving = false;
      this.service.savingFile = "";
      // A load that waited for this save can start now.
      if ((this.service.pendingLoadFile != null) && (this.service.pendingLoadFile.length() > 0))
      {
        // startLoad already clears pendingLoadFile when the path matches it. The explicit reset
        // that follows also covers the case where startLoad returned early.
        this.service.startLoad(this.service.pendingLoadFile);
        this.service.pendingLoadFile = "";
      }
      return;
    }
    if ("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    {
      String cancelledFile=intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
      if ((cancelledFile == null) || (!cancelledFile.equals(this.service.savingFile)))
        return;
      this.service.broadcastCancelled(cancelledFile);
      this.service.saving = false;
      this.service.savingFile = "";
      if ((this.service.pendingLoadFile != null) && (this.service.pendingLoadFile.length() > 0))
      {
        this.service.startLoad(this.service.pendingLoadFile);
        this.service.pendingLoadFile = "";
      }
      return;
    }
    if ("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.ERROR".equals(action))
    {
      String failedFile=intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
      if ((failedFile == null) || (!failedFile.equals(this.service.savingFile)))
        return;
      // An error is reported without a file name, unlike SAVED and CANCELLED, which carry it.
      this.service.broadcastError();
      this.service.saving = false;
      this.service.savingFile = "";
      if ((this.service.pendingLoadFile != null) && (this.service.pendingLoadFile.length() > 0))
      {
        this.service.startLoad(this.service.pendingLoadFile);
        this.service.pendingLoadFile = "";
        return;
      }
    }
  }
}
