/*
 * Carries the service, URI and file path from deleteItem to the end of the file check, then
 * reports the outcome through the service's broadcasts.
 */
package net.mivorio.dev260045.app472732;

/**
 * Finishes AudioCacheService.deleteItem once FileCheckTask has deleted the cached file of the URI.
 */
final class PlaybackCallback
{
  private final AudioCacheService service;
  private final String uri;
  private final String path;

  PlaybackCallback(AudioCacheService service, String uri, String path)
  {
    this.service = service;
    this.uri = uri;
    this.path = path;
  }

  /**
   * gone is true when the file no longer exists. Otherwise only an error is broadcast for the URI,
   * and the cache state is left as it was.
   */
  void onFilesChecked(boolean gone)
  {
    if (gone)
    {
      // As for a file that was already gone: unavailable and READY, then DELETED is broadcast.
      this.service.setAvailable(this.uri, false);
      this.service.setStatus(this.uri, CacheState.READY);
      this.service.broadcastDeleted(this.uri, this.path);
    }
    else
      this.service.broadcastErrorFile(this.uri);
  }
}
