package net.mivorio.dev260045.app472732;

import android.os.Environment;

/**
 * Whether the external storage that holds the audio cache can be read (cached copies are usable)
 * and written (downloads may start).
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
}
