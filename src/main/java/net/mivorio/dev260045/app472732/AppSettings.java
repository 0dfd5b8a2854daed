package net.mivorio.dev260045.app472732;

import android.os.Environment;

/**
 * Whether the external storage that holds the audio cache can be read (cached copies are usable)
 * and written (downloads may start), and the two cache rules the screens' cache-sync tasks follow.
 */
final class AppSettings
{
  private AppSettings()
  {
  }

  static boolean isStorageReadable()
  {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }

  static boolean isStorageWritable()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * A cached copy stays marked available while its file is still there; otherwise a cache-sync task
   * marks every entry unavailable. No settings screen offers the rule, so it is always on.
   */
  static boolean isKeepReferencedSoundsEnabled()
  {
    return true;
  }

  /** Queued tracks are downloaded only when the user asks; no settings screen turns this on. */
  static boolean isAutoDownloadEnabled()
  {
    return false;
  }
}
