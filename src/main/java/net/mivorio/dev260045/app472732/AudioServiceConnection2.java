/*
 * Hooks a bound audio service into the Radio103577 screen. On connect it stores the service, sets
 * serviceBound and refreshes the now-playing display. It then reconciles the screen's playlist
 * with the service's playlist. A nonempty service playlist that isSamePlaylist accepts replaces
 * the screen's instance, and a missing or empty one is filled from the screen. On disconnect only
 * serviceBound is cleared, and audioService keeps its last reference.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{
  AudioServiceConnection2(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    android.widget.ListAdapter listAdapter;
    // The binder must be a ServiceBinder, or this cast throws.
    radio.audioService = (AudioService)((ServiceBinder)binder).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    // A player paused on this playlist shows as paused: the time blinks.
    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
      radio.startTimeBlink();
    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist playlist = radio.audioService.getPlaylist();
      if (playlist != null && playlist.size() != 0)
      {
        // A different nonempty playlist in the service is left as it is, with no playback mode or
        // adapter update.
        if (radio.playlist.isSamePlaylist(playlist))
        {
          radio.playlist = playlist;
          radio.audioService.notifyPlaylistChanged();
          AudioService audioService = radio.audioService;
          audioService.setPlaybackMode(radio.getPlaybackMode());
          radio.getPlaybackMode();
          listAdapter = radio.getListAdapter();
          // The adapter is cast to PlaylistAdapter so it shows the shared instance rather than the
          // screen's old one.
          if (listAdapter != null)
            ((PlaylistAdapter)listAdapter).setPlaylist(playlist);
        }
      } else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.notifyPlaylistChanged();
        AudioService audioService = radio.audioService;
        audioService.setPlaybackMode(radio.getPlaybackMode());
      }
      radio.getPlaybackMode();
      // The list refresh and cache sync run only while pendingPlaybackSync is set, and nothing
      // here clears that flag.
      if (radio.pendingPlaybackSync)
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

  final Radio103577 radio;
}
