/*
 * Lists every state a cache entry can hold; a new CacheItem starts at NONE.
 */
package net.mivorio.dev260045.app472732;

/**
 * The state of one cache entry. The name is broadcast in the STATUS extra, so the constants keep
 * their names.
 */
enum CacheState
{
  NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
