/*
 * Keeps one mutable CacheItem per URI in a HashMap. Reads never add an entry, while every setter
 * goes through entry, which creates the item on first write. write and read encode the file, and
 * writeToParcel and CREATOR encode intents; both pairs store the same five fields in the same
 * order, so any change must be made to all four. The listener is neither written nor parcelled, so
 * a decoded map has no listener until setListener is called.
 */
package net.mivorio.dev260045.app472732;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache map, keyed by URI. It travels between AudioCacheService and the loader and saver
 * services as a Parcelable extra, and is stored in the cache file by write and read.
 */
final class AudioCacheMap implements AudioCache, Parcelable
{
  /** Stands for "no map"; AudioCacheService replaces it with a new map. */
  static final AudioCacheMap EMPTY = new AudioCacheMap();

  /**
   * HashMap order, so entries are written in no fixed order; read does not depend on the order.
   */
  private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();

  private CacheCallback listener;

  AudioCacheMap()
  {
  }

  /**
   * Get-or-create; this is the only path by which entries are added, used by the setters and both
   * decoders.
   */
  private CacheItem entry(String uri)
  {
    CacheItem item = this.items.get(uri);
    if (item == null)
    {
      item = new CacheItem();
      this.items.put(uri, item);
    }
    return item;
  }

  @Override
  public String getCachePath()
  {
    // The app's cache folder on external storage, the storage AppSettings checks.
    return new File(Environment.getExternalStorageDirectory(), "Android/data/net.mivorio.dev260045.app472732/cache/audio").getAbsolutePath();
  }

  @Override
  public CacheItem getItem(String uri)
  {
    CacheItem item = this.items.get(uri);
    // An unknown URI reads from the shared empty item without being added, so contains stays false
    // afterwards.
    return (item != null) ? item : CacheItem.empty();
  }

  @Override
  public boolean contains(String uri)
  {
    return this.items.containsKey(uri);
  }

  @Override
  public boolean isCached(String uri)
  {
    return getItem(uri).cached;
  }

  @Override
  public CacheState getStatus(String uri)
  {
    return getItem(uri).state;
  }

  @Override
  public void setStatus(String uri, CacheState status)
  {
    // The entry is updated before the listener is called, so a listener that calls getStatus sees
    // the new status.
    entry(uri).state = status;
    if (this.listener != null)
      this.listener.onStatusChanged(uri, status);
  }

  @Override
  public void setItem(String uri, int progress, CacheState status)
  {
    // Progress is stored before setStatus fires the listener, so the listener can read the new
    // progress too.
    entry(uri).progress = progress;
    setStatus(uri, status);
  }

  @Override
  public void setProgress(String uri, int progress)
  {
    // No listener call is made: progress changes are silent.
    entry(uri).progress = progress;
  }

  @Override
  public void setAvailable(String uri, boolean available)
  {
    entry(uri).cached = available;
  }

  @Override
  public String getPath(String uri)
  {
    return getItem(uri).path;
  }

  @Override
  public void setPath(String uri, String path)
  {
    entry(uri).path = path;
  }

  @Override
  public String getTempPath(String uri)
  {
    // Derived from the current path on every call; for example, a copy at /c/ab_show.mp3 downloads
    // to /c/ab_show.mp3.part.
    return getPath(uri) + ".part";
  }

  @Override
  public String generatePath(String uri)
  {
    // The hash keeps two URIs with the same file name apart; the name keeps the extension.
    String name = Uri.parse(uri).getLastPathSegment();
    String file = Integer.toHexString(uri.hashCode()) + ((name != null) ? "_" + name : "");
    return new File(getCachePath(), file).getAbsolutePath();
  }

  @Override
  public void setListener(CacheCallback listener)
  {
    this.listener = listener;
  }

  /** Writes every entry to the cache file. */
  void write(DataOutputStream out) throws IOException
  {
    // The count goes first so that read knows how many records follow.
    out.writeInt(this.items.size());
    for (Map.Entry<String, CacheItem> e : this.items.entrySet())
    {
      CacheItem item = e.getValue();
      out.writeUTF(e.getKey());
      // writeUTF cannot take null or a string longer than 65535 encoded bytes, so every entry
      // needs a path and a state before write; AudioCacheSaver reports either failure as ERROR.
      out.writeUTF(item.path);
      out.writeInt(item.progress);
      out.writeBoolean(item.cached);
      // The state is stored by name, so renaming a CacheState constant makes older files fail in
      // read with IllegalArgumentException.
      out.writeUTF(item.state.name());
    }
  }

  /** Reads a map that write stored. */
  static AudioCacheMap read(DataInputStream in) throws IOException
  {
    AudioCacheMap map = new AudioCacheMap();
    // A count of zero or less gives an empty map.
    for (int n = in.readInt(); n > 0; n--)
    {
      // Records are added through entry, so a URI that appears twice in the stream keeps its last
      // record.
      CacheItem item = map.entry(in.readUTF());
      item.path = in.readUTF();
      item.progress = in.readInt();
      item.cached = in.readBoolean();
      item.state = CacheState.valueOf(in.readUTF());
    }
    return map;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Same record order as write, but the strings go through writeString, which also accepts null,
    // and the flag goes as an int.
    dest.writeInt(this.items.size());
    for (Map.Entry<String, CacheItem> e : this.items.entrySet())
    {
      CacheItem item = e.getValue();
      dest.writeString(e.getKey());
      dest.writeString(item.path);
      dest.writeInt(item.progress);
      // The flag travels as 1 or 0, and createFromParcel treats any non-zero value as true.
      dest.writeInt(item.cached ? 1 : 0);
      dest.writeString(item.state.name());
    }
  }

  public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
  {
    @Override
    public AudioCacheMap createFromParcel(Parcel in)
    {
      // Fields must be read back in exactly the order writeToParcel wrote them; a single mismatch
      // shifts every later value.
      AudioCacheMap map = new AudioCacheMap();
      for (int n = in.readInt(); n > 0; n--)
      {
        CacheItem item = map.entry(in.readString());
        item.path = in.readString();
        item.progress = in.readInt();
        item.cached = in.readInt() != 0;
        item.state = CacheState.valueOf(in.readString());
      }
      return map;
    }

    @Override
    public AudioCacheMap[] newArray(int size)
    {
      return new AudioCacheMap[size];
    }
  };
}
