/*
 * doInBackground deletes every given path off the main thread, and onPostExecute passes the result
 * to the callback on the main thread.
 */
package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes cached files off the main thread, then tells its PlaybackCallback whether they are all
 * gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean>
{
  private final PlaybackCallback callback;

  FileCheckTask(PlaybackCallback callback)
  {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... paths)
  {
    boolean gone = true;
    for (String path : paths)
    {
      File file = new File(path);
      // A failed delete counts only if the file still exists, so a path that was never there
      // counts as gone; with no paths the result is true.
      if (!file.delete() && file.exists())
        gone = false;
    }
    return gone;
  }

  @Override
  protected void onPostExecute(Boolean gone)
  {
    this.callback.onFilesChecked(gone);
  }
}
