/*
 * Holds no state, so every answer is read fresh on each call: the storage check queries
 * Environment each time, and the two cache rules return constants.
 */
package net.mivorio.dev260045.app472732;

import android.os.Environment;

/**
 * Whether the external storage that holds the audio cache is there to write downloads to, and the
 * two cache rules the screens' cache-sync tasks follow.
 */
final class AppSettings
{
  private AppSettings()
  {
  }

  static boolean isStorageAvailable()
  {
    // Only MEDIA_MOUNTED counts, so storage that is mounted read-only, shared or absent gives
    // false.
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
