/*
 * Mirrors AudioCacheLoader on the IntentService worker thread. The map is encoded with
 * AudioCacheMap.write into the private file, and MODE_PRIVATE replaces the file's earlier contents
 * rather than appending. One broadcast reports the outcome.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map of extra.AUDIO_CACHE to the app-private file named by extra.FILENAME
 * and broadcasts SAVED, or ERROR when it cannot be written (extra FILENAME).
 */
public class AudioCacheSaver extends IntentService
{
  public AudioCacheSaver()
  {
    super("AudioCacheSaver");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
    AudioCacheMap map = intent.getParcelableExtra("net.mivorio.dev260045.app472732.extra.AUDIO_CACHE");
    // The reply starts as SAVED and only its action is swapped on failure, so exactly one
    // broadcast goes out either way, with FILENAME in both cases.
    Intent reply = new Intent("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.SAVED");
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", fileName);
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE))))
    {
      map.write(out);
    }
    catch (IOException | RuntimeException e)
    {
      // RuntimeException covers a missing AUDIO_CACHE extra (map is null at map.write) and an
      // entry whose path or state is null.
      reply.setAction("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.ERROR");
    }
    sendBroadcast(reply);
  }
}
