/*
 * Entries are keyed by the URI string that AudioItem.getUri returns. Getters answer even for URIs
 * that have no entry, and setters create the entry they write to. Only status changes go to the
 * listener.
 */
package net.mivorio.dev260045.app472732;

/**
 * The audio cache map: for each URI, the path of its cached copy, the download progress, whether
 * the copy is there, and its CacheState. AudioCacheMap holds it; AudioCacheService passes the
 * calls on to its map.
 */
interface AudioCache
{
  /** The directory the cached copies are written to. */
  String getCachePath();

  CacheItem getItem(String uri);

  boolean contains(String uri);

  /** True when the URI's copy has been downloaded and not dropped since. */
  boolean isCached(String uri);

  CacheState getStatus(String uri);

  void setStatus(String uri, CacheState status);

  /**
   * Progress and status are set in one call; in AudioCacheMap only the status part reaches the
   * listener.
   */
  void setItem(String uri, int progress, CacheState status);

  void setProgress(String uri, int progress);

  /**
   * Sets the flag that isCached reads back.
   */
  void setAvailable(String uri, boolean available);

  /** The path of the URI's copy, or "" for a URI the map does not hold. */
  String getPath(String uri);

  void setPath(String uri, String path);

  /** The path a copy is written to while it is still incomplete. */
  String getTempPath(String uri);

  /** A new path for the URI's copy inside the cache directory. */
  String generatePath(String uri);

  /** Told of every status change; null for none. */
  void setListener(CacheCallback listener);
}
