/*
 * Runs on the IntentService's worker thread, one intent at a time. It opens the file, decodes it
 * with AudioCacheMap.read and answers with exactly one broadcast. The reply carries the requested
 * FILENAME, so a receiver can match the reply to its request.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the app-private file named by extra.FILENAME and broadcasts it
 * with LOADED (extras FILENAME, AUDIO_CACHE); a file that does not exist yet gives an empty map.
 * A file that cannot be read gives ERROR (FILENAME).
 */
public class AudioCacheLoader extends IntentService
{
  public AudioCacheLoader()
  {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
    Intent reply = new Intent();
    // The category and FILENAME are set before the outcome is known, so both the LOADED and the
    // ERROR reply carry them.
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", fileName);
    AudioCacheMap map;
    // try-with-resources closes the stream on every path, the early error return included.
    try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName))))
    {
      map = AudioCacheMap.read(in);
    }
    catch (FileNotFoundException e)
    {
      // A file that does not exist yet, as on first use, gives LOADED with an empty map rather
      // than ERROR.
      map = new AudioCacheMap();
    }
    catch (IOException | RuntimeException e)
    {
      // RuntimeException also covers a stored state name that CacheState.valueOf does not know; a
      // truncated file ends in EOFException, which is an IOException.
      reply.setAction("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.ERROR");
      sendBroadcast(reply);
      return;
    }
    reply.setAction("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.LOADED");
    reply.putExtra("net.mivorio.dev260045.app472732.extra.AUDIO_CACHE", map);
    sendBroadcast(reply);
  }
}
