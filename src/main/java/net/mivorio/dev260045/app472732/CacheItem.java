/*
 * A plain mutable record: the fields are package-visible and set directly by the code that fills
 * the cache map.
 */
package net.mivorio.dev260045.app472732;

/** One entry of the audio cache map: where the copy of a URI lives, and how far it got. */
final class CacheItem
{
  /**
   * Starts as an empty string, not null, so reading path on a fresh item never gives null.
   */
  String path = "";
  int progress;
  boolean cached;
  CacheState state = CacheState.NONE;

  /** An entry that is not cached, for a URI the map does not hold. */
  static CacheItem empty()
  {
    return new CacheItem();
  }

  boolean isCached()
  {
    return this.cached;
  }

  CacheState getState()
  {
    return this.state;
  }
}
