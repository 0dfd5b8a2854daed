/*
 * Each onStatusChanged call is forwarded unchanged to the service's broadcastStatusChange, with no
 * filtering, so every status change yields exactly one call.
 */
package net.mivorio.dev260045.app472732;

/** Passes each status change of the cache map on as an AudioCache STATUS_CHANGE broadcast. */
final class ServiceCacheListener implements CacheCallback
{
  private final AudioCacheService service;

  ServiceCacheListener(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onStatusChanged(String uri, CacheState status)
  {
    this.service.broadcastStatusChange(uri, status);
  }
}
