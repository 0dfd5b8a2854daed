package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an audio item (a bundled asset under AUDIO_FOLDER, or a local file) into the shared
 * ringtone, notification or alarm sounds, makes it the default sound of RINGTONE_TYPE, and
 * broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService
{
  public SetRingtoneService()
  {
    super("SetRingtoneService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    AudioItem item = intent.getParcelableExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_ITEM");
    String folder = intent.getStringExtra("net.mivorio.dev260045.app472732.SetRingtoneService.AUDIO_FOLDER");
    int type = intent.getIntExtra("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
    String result = "net.mivorio.dev260045.app472732.SetRingtoneService.ERROR";
    try
    {
      // Without WRITE_SETTINGS granted, setting the default throws SecurityException.
      RingtoneManager.setActualDefaultRingtoneUri(this, type, copyToSounds(item, folder, type));
      result = "net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET";
    }
    catch (IOException | RuntimeException e)
    {
      e.printStackTrace();
    }
    Intent reply = new Intent(result);
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(reply);
  }

  /** Returns the media store entry of the copy. */
  private Uri copyToSounds(AudioItem item, String folder, int type) throws IOException
  {
    String name;
    InputStream in;
    if (item.isAsset())
    {
      // As for track info: the asset is folder/uri, or the URI alone when there is no folder.
      name = item.getUri();
      in = getAssets().open(((folder == null) || (folder.length() == 0)) ? name : folder + "/" + name);
    }
    else
    {
      name = Uri.parse(item.getUri()).getPath();
      in = new FileInputStream(name);
    }
    name = new File(name).getName();
    String directory = Environment.DIRECTORY_RINGTONES;
    if (type == RingtoneManager.TYPE_NOTIFICATION)
      directory = Environment.DIRECTORY_NOTIFICATIONS;
    else if (type == RingtoneManager.TYPE_ALARM)
      directory = Environment.DIRECTORY_ALARMS;
    String title = item.getTitle();
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
    values.put(MediaStore.MediaColumns.TITLE, ((title == null) || (title.length() == 0)) ? name : title);
    values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
    ContentResolver resolver = getContentResolver();
    try (InputStream source = in)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      {
        // Scoped storage: the media store creates the file in the shared folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri))
        {
          copy(source, out);
        }
        return uri;
      }
      File dir = Environment.getExternalStoragePublicDirectory(directory);
      dir.mkdirs();
      File file = new File(dir, name);
      try (OutputStream out = new FileOutputStream(file))
      {
        copy(source, out);
      }
      values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
      return resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException
  {
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) != -1)
      out.write(buffer, 0, n);
  }
}
