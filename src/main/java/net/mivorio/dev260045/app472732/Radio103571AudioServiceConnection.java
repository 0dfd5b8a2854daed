/*
 * Adopts the bound AudioService into Radio103571 on connect. The now-playing display is refreshed,
 * a paused player starts the time blink, the playlist is reconciled with the service's, and the
 * play mode is set. A pending sync then redraws the list and starts the cache pass. Disconnect
 * only clears serviceBound and leaves audioService set.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio103571 to the AudioService: shows its state, hands it the playlist and the play mode.
 */
final class Radio103571AudioServiceConnection
  implements ServiceConnection
{
  Radio103571AudioServiceConnection(Radio103571 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // Expects a ServiceBinder that wraps an AudioService.
    radio.audioService = (AudioService)((ServiceBinder)binder).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    // A player paused on this playlist shows as paused: the time blinks.
    if (radio.isPlayingOurPlaylist() && radio.audioService.getState() == PlayerState.Paused)
      radio.progressTicker.startBlinking();
    if (radio.playlist != null)
    {
      Playlist existing = radio.audioService.getPlaylist();
      // A service without a playlist, or with an empty one, takes this one; the same playlist is
      // adopted from the service, so both share one instance.
      if (existing == null || existing.size() == 0)
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.notifyPlaylistChanged();
      } else
      if (radio.playlist.isSamePlaylist(existing))
      {
        radio.playlist = existing;
        // After the service's instance is adopted, the adapter is pointed at it too, so the rows
        // show the state the service updates.
        radio.audioService.notifyPlaylistChanged();
        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(existing);
      }
      // Set on every connect while a playlist exists, even when the service keeps a different
      // playlist.
      radio.audioService.setPlaybackMode(radio.sourceType);
      if (radio.pendingServiceSync)
      {
        radio.refreshList(radio.getListView());
        radio.startCacheSync();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceBound = false;
  }

  final Radio103571 radio;
}
