/*
 * Declares the one callback through which cache entry status changes are reported, keyed by URI.
 */
package net.mivorio.dev260045.app472732;

/** Told by the cache map whenever the status of an entry is set. */
interface CacheCallback
{
  void onStatusChanged(String uri, CacheState status);
}
