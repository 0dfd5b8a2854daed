/*
 * Runs the audio cache as a started and bound service that holds at most one cache map at a time.
 * Switching cache files is sequenced by state fields. pendingSaveFile names the file the current
 * map came from. pendingLoadFile holds a load that must wait for a save. loadingFile and
 * savingFile name the jobs in flight, and the receivers match results against them. A download
 * moves an entry to QUEUED and hands the URI to FileDownloader. Later status changes arrive
 * through FileDownloaderReceiver. Most outcomes are re-sent as broadcasts whose actions begin with
 * the AudioCache prefix.
 */
package net.mivorio.dev260045.app472732;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the audio cache map and passes the AudioCache calls on to it. Loading, saving and
 * downloading run in separate services, and their results come back as broadcasts to the three
 * receivers registered in onCreate.
 */
public class AudioCacheService extends Service implements AudioCache
{
  CacheCallback listener;

  private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

  /**
   * Name of the cache file whose load is in flight, or "" when none is. The loader receiver
   * accepts results only for this name, and startLoad will not start the same file twice.
   */
  String loadingFile;

  boolean loading;

  /**
   * A load that waits until the save of pendingSaveFile ends. The saver receiver starts it on
   * SAVED, CANCELLED or ERROR.
   */
  String pendingLoadFile = "";

  /**
   * The cache file the current map was loaded from. It is set when a load succeeds, saved before
   * another file is loaded, and saved again in onDestroy.
   */
  String pendingSaveFile = "";

  private AudioCacheService$AudioCacheSaverReceiver saverReceiver;

  /**
   * Name of the cache file whose save is in flight, or "" when none is. saveCache uses it to skip
   * a duplicate request for the same file.
   */
  String savingFile;

  private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

  private final Handler handler = new Handler();

  boolean saving;

  /**
   * Replaced by the map in a successful load and set to null in onDestroy. That is why every
   * delegating method below checks it for null.
   */
  AudioCache cacheMap = new AudioCacheMap();

  private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // From API 33 the receivers are registered with RECEIVER_NOT_EXPORTED, so they only get
    // broadcasts from this app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else
      registerReceiver(receiver, filter);
  }

  private void saveCache(String fileName)
  {
    // Nothing happens for an empty name, a null map, or a file that is already being saved. A
    // second request for "a.dat" while "a.dat" is saving is dropped.
    if ((fileName != null) && (fileName.length() > 0) && (this.cacheMap != null) && (!fileName.equals(this.savingFile)))
    {
      Intent intent = new Intent(this, AudioCacheSaver.class);
      // The whole map travels to AudioCacheSaver as a parcel, so the saver works on the map's
      // state at this moment.
      intent.putExtra("net.mivorio.dev260045.app472732.extra.AUDIO_CACHE", (AudioCacheMap)this.cacheMap);
      intent.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", fileName);
      this.saving = true;
      // Set before the service starts, so that the saver receiver can match the result broadcast
      // against it.
      this.savingFile = fileName;
      startService(intent);
    }
  }

  @Override
  public final String getCachePath()
  {
    if (this.cacheMap != null)
      return this.cacheMap.getCachePath();
    return "";
  }

  @Override
  public final CacheItem getItem(String from_uri)
  {
    if (this.cacheMap != null)
      return this.cacheMap.getItem(from_uri);
    // Once onDestroy has cleared the map, the getters return neutral values. These are an empty
    // item, "", false or NONE.
    return CacheItem.empty();
  }

  @Override
  public final void setProgress(String from_uri, int p)
  {
    if (this.cacheMap != null)
      this.cacheMap.setProgress(from_uri, p);
  }

  @Override
  public final void setItem(String from_uri, int p, CacheState status)
  {
    if (this.cacheMap != null)
      this.cacheMap.setItem(from_uri, p, status);
  }

  @Override
  public final void setPath(String from_uri, String p)
  {
    if (this.cacheMap != null)
      this.cacheMap.setPath(from_uri, p);
  }

  final void broadcastDownloaded(String from_uri, String path, boolean autoplay)
  {
    Intent intent = new Intent();
    intent.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", from_uri);
    intent.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", path);
    intent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", autoplay);
    sendBroadcast(intent);
  }

  @Override
  public final void setStatus(String from_uri, CacheState status)
  {
    if (this.cacheMap != null)
      this.cacheMap.setStatus(from_uri, status);
  }

  final void broadcastDownloading(String from_uri, String to_path)
  {
    Intent intent = new Intent();
    intent.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", from_uri);
    intent.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", to_path);
    sendBroadcast(intent);
  }

  /**
   * The status travels as the enum's name() string, and the URI goes in the FILE extra rather than
   * FROM_URI.
   */
  final void broadcastStatusChange(String from_uri, CacheState status)
  {
    Intent intent = new Intent();
    intent.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("net.mivorio.dev260045.app472732.extra.STATUS", status.name());
    intent.putExtra("net.mivorio.dev260045.app472732.extra.FILE", from_uri);
    sendBroadcast(intent);
  }

  @Override
  public final boolean contains(String from_uri)
  {
    if (this.cacheMap != null)
      return this.cacheMap.contains(from_uri);
    return false;
  }

  final void broadcastDeleted(String from_uri, String to_path)
  {
    Intent intent = new Intent();
    intent.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.DELETED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", from_uri);
    intent.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", to_path);
    sendBroadcast(intent);
  }

  @Override
  public final boolean isCached(String from_uri)
  {
    if (this.cacheMap != null)
      return this.cacheMap.isCached(from_uri);
    return false;
  }

  @Override
  public final CacheState getStatus(String from_uri)
  {
    if (this.cacheMap != null)
      return this.cacheMap.getStatus(from_uri);
    return CacheState.NONE;
  }

  /**
   * Uses the same ERROR action as broadcastError and broadcastErrorFile. Only this one adds an
   * ERROR_MESSAGE extra.
   */
  final void broadcastErrorMessage(String from_uri, String error)
  {
    Intent intent = new Intent();
    intent.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE", error);
    intent.putExtra("net.mivorio.dev260045.app472732.extra.FILE", from_uri);
    sendBroadcast(intent);
  }

  @Override
  public final String getPath(String from_uri)
  {
    if (this.cacheMap != null)
      return this.cacheMap.getPath(from_uri);
    return "";
  }

  @Override
  public final String getTempPath(String from_uri)
  {
    String tempPath = "";
    if (this.cacheMap != null)
      tempPath = this.cacheMap.getTempPath(from_uri);
    return tempPath;
  }

  @Override
  public final String generatePath(String from_uri)
  {
    String newPath = "";
    if (this.cacheMap != null)
      newPath = this.cacheMap.generatePath(from_uri);
    return newPath;
  }

  /**
   * Starts AudioCacheLoader for a file. It returns early for an empty path, a null map, or the
   * file already loading. It is called directly by loadCache, and by the saver receiver once a
   * queued load may run.
   */
  final void startLoad(String path)
  {
    if (path != null)
    {
      if ((path.length() <= 0) || (this.cacheMap == null) || (path.equals(this.loadingFile)))
        return;
      Intent intent = new Intent(this, AudioCacheLoader.class);
      intent.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", path);
      this.loading = true;
      this.loadingFile = path;
      startService(intent);
      // Clears the queue entry when this start is the queued load itself, so a later save result
      // does not start it again.
      if (path.equals(this.pendingLoadFile))
        this.pendingLoadFile = "";
    }
  }

  // If another cache file is current, it is saved first and the load follows once the save ends.
  public final void loadCache(String path)
  {
    // Example: the map came from "a.dat", so pendingSaveFile is "a.dat". loadCache("b.dat") queues
    // "b.dat" and saves "a.dat", and the SAVED broadcast then starts the load. With no current
    // file, the load starts at once. loadCache("a.dat") loads nothing, because that file is
    // already current, and it drops any queued load.
    if ((path != null) && (path.length() > 0))
    {
      if ((this.pendingSaveFile == null) || (this.pendingSaveFile.length() == 0))
      {
        startLoad(path);
        return;
      }
      if (!path.equals(this.pendingSaveFile))
      {
        this.pendingLoadFile = path;
        saveCache(this.pendingSaveFile);
        return;
      }
      this.pendingLoadFile = "";
      return;
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind gets a new ServiceBinder wrapping this service.
    return new ServiceBinder(this);
  }

  @Override
  public void onCreate()
  {
    // The EMPTY sentinel is replaced as well as null, so the service always starts with a map it
    // can change.
    if ((this.cacheMap == null) || (this.cacheMap == AudioCacheMap.EMPTY))
      this.cacheMap = new AudioCacheMap();
    this.cacheMap.setListener(new ServiceCacheListener(this));
    if (this.downloaderReceiver == null)
    {
      IntentFilter downloaderFilter = new IntentFilter("net.mivorio.dev260045.app472732.FileDownloader.broadcast.DOWNLOADED");
      downloaderFilter.addAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.DOWNLOADING");
      downloaderFilter.addAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.CANCELLED");
      downloaderFilter.addAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.ERROR");
      downloaderFilter.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
      // When each receiver is registered, the matching loading or saving state is reset, so the
      // service begins with no job in flight.
      if (this.downloaderReceiver != null)
        registerLocalReceiver(this.downloaderReceiver, downloaderFilter);
    }
    if (this.saverReceiver == null)
    {
      IntentFilter saverFilter = new IntentFilter("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.SAVED");
      saverFilter.addAction("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.CANCELLED");
      saverFilter.addAction("net.mivorio.dev260045.app472732.AudioCacheSaver.broadcast.ERROR");
      saverFilter.addCategory("android.intent.category.DEFAULT");
      this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerLocalReceiver(this.saverReceiver, saverFilter);
        this.saving = false;
        this.savingFile = "";
      }
    }
    if (this.loaderReceiver == null)
    {
      IntentFilter loaderFilter = new IntentFilter("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.LOADED");
      loaderFilter.addAction("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.CANCELLED");
      loaderFilter.addAction("net.mivorio.dev260045.app472732.AudioCacheLoader.broadcast.ERROR");
      loaderFilter.addCategory("android.intent.category.DEFAULT");
      this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerLocalReceiver(this.loaderReceiver, loaderFilter);
        this.loading = false;
        this.loadingFile = "";
      }
    }
  }

  @Override
  public void onDestroy()
  {
    // The receivers are unregistered first. As a result, nothing here sees the result of the final
    // save started below.
    if (this.downloaderReceiver != null)
    {
      unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }
    if (this.saverReceiver != null)
    {
      unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      this.saving = false;
      this.savingFile = "";
    }
    if (this.loaderReceiver != null)
    {
      unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loading = false;
      this.loadingFile = "";
    }
    // Saves the current cache file one last time. If no file was loaded, pendingSaveFile is "" and
    // saveCache does nothing.
    saveCache(this.pendingSaveFile);
    if (this.cacheMap != null)
      this.cacheMap.setListener(null);
    this.cacheMap = null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent.getAction();
    // START only starts the service, and SET_ITEM falls through with no work. Neither reaches any
    // of the branches below.
    if (!action.equals("net.mivorio.dev260045.app472732.AudioCache.action.START"))
    {
      if (action.equals("net.mivorio.dev260045.app472732.AudioCache.action.SAVE_CACHE"))
      {
        String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
        // Without a FILENAME extra, both SAVE_CACHE and LOAD_CACHE use the same default cache file
        // name.
        if ((fileName == null) || (fileName.length() == 0))
          fileName = "net.mivorio.dev260045.app472732_cache.dat";
        saveCache(fileName);
      }
      else if (action.equals("net.mivorio.dev260045.app472732.AudioCache.action.LOAD_CACHE"))
      {
        String fileName = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FILENAME");
        if ((fileName == null) || (fileName.length() == 0))
          fileName = "net.mivorio.dev260045.app472732_cache.dat";
        // LOAD_CACHE goes through loadCache, so a different current file is saved first.
        loadCache(fileName);
      }
      else if (!action.equals("net.mivorio.dev260045.app472732.AudioCache.action.SET_ITEM"))
      {
        if (action.equals("net.mivorio.dev260045.app472732.AudioCache.action.DOWNLOAD"))
        {
          String fromUri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
          boolean overwrite = intent.getBooleanExtra("net.mivorio.dev260045.app472732.extra.OVERWRITE", false);
          boolean autoplay= intent.getBooleanExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
          download(fromUri, overwrite, autoplay);
        }
        else if (action.equals("net.mivorio.dev260045.app472732.AudioCache.action.DELETE"))
        {
          String deleteUri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
          deleteItem(deleteUri);
        }
      }
    }
    // After killing the service, the system does not recreate it unless new start intents are
    // pending.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true asks Android to call onRebind, rather than onBind, when clients bind again
    // later.
    return true;
  }

  @Override
  public final void setAvailable(String from_uri, boolean available)
  {
    if (this.cacheMap != null)
      this.cacheMap.setAvailable(from_uri, available);
  }

  @Override
  public final void setListener(CacheCallback listener)
  {
    this.listener = listener;
  }

  /**
   * Returns true when the file is already cached and present, or when a download was queued. It
   * returns false for an empty URI, a null map, or storage that is unavailable. If overwrite is
   * true, or the cached file has gone from disk, the URI is downloaded again to a new path.
   */
  public final boolean download(String from_uri, boolean overwrite, boolean autoplay)
  {
    boolean isInCache = true;
    if ((this.cacheMap != null) && (from_uri != null) && (from_uri.length() > 0))
    {
      if ((!overwrite) && (this.cacheMap.isCached(from_uri)))
      {
        String cachePath = this.cacheMap.getPath(from_uri);
        File cacheFile = new File(cachePath);
        if (cacheFile.exists())
        {
          // An existing file counts as ready. Listeners get ALREADY_IN_CACHE with its path instead
          // of a download broadcast.
          this.cacheMap.setStatus(from_uri, CacheState.READY);
          Intent isincachebroadcast = new Intent();
          isincachebroadcast.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.ALREADY_IN_CACHE");
          isincachebroadcast.addCategory("android.intent.category.DEFAULT");
          isincachebroadcast.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", from_uri);
          isincachebroadcast.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", cachePath);
          isincachebroadcast.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", autoplay);
          sendBroadcast(isincachebroadcast);
          return isInCache;
        }
      }
      if (AppSettings.isStorageAvailable())
      {
        this.cacheMap.setStatus(from_uri, CacheState.QUEUED);
        // The cache directory is created before a path is generated in it, so the downloader can
        // write there.
        new File(this.cacheMap.getCachePath()).mkdirs();
        String newpath = this.cacheMap.generatePath(from_uri);
        this.cacheMap.setPath(from_uri, newpath);
        Intent downloadintent = new Intent(this, FileDownloader.class);
        downloadintent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", from_uri);
        downloadintent.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", this.cacheMap.getPath(from_uri));
        downloadintent.putExtra("net.mivorio.dev260045.app472732.extra.ACCEPT_HEADER", "audio/*");
        downloadintent.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", autoplay);
        // OVERWRITE is always false for the downloader, whatever the caller asked for, because the
        // target is always a new generated path.
        downloadintent.putExtra("net.mivorio.dev260045.app472732.extra.OVERWRITE", false);
        ArrayList<String> noNoMimetypes = new ArrayList<>();
        noNoMimetypes.add("text/html");
        downloadintent.putStringArrayListExtra("net.mivorio.dev260045.app472732.extra.UNACCEPTABLE_MIME_TYPES", noNoMimetypes);
        startService(downloadintent);
        return isInCache;
      }
    }
    return false;
  }

  final void broadcastError()
  {
    Intent intent = new Intent();
    intent.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("net.mivorio.dev260045.app472732.extra.FILE", "");
    sendBroadcast(intent);
  }

  public final void cancelDownload(String from_uri)
  {
    if ((this.cacheMap != null) && (from_uri != null) && (from_uri.length() > 0))
    {
      CacheState status = this.cacheMap.getStatus(from_uri);
      // A cancel request is sent only for an entry in DOWNLOADING. QUEUED and every other status
      // return without sending one.
      if (status == CacheState.QUEUED)
        return;
      if (status == CacheState.DOWNLOADING)
      {
        Intent cancelIntent = new Intent("net.mivorio.dev260045.app472732.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
        cancelIntent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", from_uri);
        startService(cancelIntent);
      }
      return;
    }
  }

  public final boolean deleteItem(String from_uri)
  {
    // Works only on cached entries while storage is available. It returns true for any cached
    // entry, even one with an empty path.
    if ((this.cacheMap != null) && (from_uri != null) && (from_uri.length() > 0) && (AppSettings.isStorageAvailable()))
    {
      boolean isCached = this.cacheMap.isCached(from_uri);
      if (isCached)
      {
        String path = this.cacheMap.getPath(from_uri);
        if ((path != null) && (path.length() > 0))
        {
          File file = new File(path);
          if (file.exists())
          {
            // An existing file is handed to FileCheckTask, which runs asynchronously with a
            // PlaybackCallback for this URI and path. The rest of the deletion happens there,
            // after this method has returned.
            FileCheckTask fileChecker = new FileCheckTask(new PlaybackCallback(this, from_uri, path));
            String[] paths = new String[1];
            paths[0] = path;
            fileChecker.execute(paths);
          }
          else
          {
            // The file is already missing, so the entry is just marked unavailable and READY, with
            // no task.
            this.cacheMap.setAvailable(from_uri, false);
            this.cacheMap.setStatus(from_uri, CacheState.READY);
          }
        }
        return true;
      }
    }
    return false;
  }

  final void broadcastSaved(String from_uri)
  {
    Intent savedbroadcast = new Intent();
    savedbroadcast.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.SAVED");
    savedbroadcast.addCategory("android.intent.category.DEFAULT");
    // The from_uri parameter holds a cache file name here, sent as FILENAME. The same applies to
    // broadcastLoaded and broadcastCancelled below.
    savedbroadcast.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", from_uri);
    sendBroadcast(savedbroadcast);
  }

  final void broadcastLoaded(String from_uri)
  {
    Intent loadedbroadcast = new Intent();
    loadedbroadcast.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.LOADED");
    loadedbroadcast.addCategory("android.intent.category.DEFAULT");
    loadedbroadcast.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", from_uri);
    sendBroadcast(loadedbroadcast);
  }

  final void broadcastCancelled(String from_uri)
  {
    Intent cancelledbroadcast = new Intent();
    cancelledbroadcast.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.CANCELLED");
    cancelledbroadcast.addCategory("android.intent.category.DEFAULT");
    cancelledbroadcast.putExtra("net.mivorio.dev260045.app472732.extra.FILENAME", from_uri);
    sendBroadcast(cancelledbroadcast);
  }

  /**
   * Same ERROR action as broadcastError, but it names the file in FILE.
   */
  final void broadcastErrorFile(String from_uri)
  {
    Intent errorbroadcast = new Intent();
    errorbroadcast.setAction("net.mivorio.dev260045.app472732.AudioCache.broadcast.ERROR");
    errorbroadcast.addCategory("android.intent.category.DEFAULT");
    errorbroadcast.putExtra("net.mivorio.dev260045.app472732.extra.FILE", from_uri);
    sendBroadcast(errorbroadcast);
  }
}
