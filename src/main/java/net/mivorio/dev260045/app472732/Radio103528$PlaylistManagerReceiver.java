package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** PlaylistManagerReceiver intercepts broadcasts from the playlist manager. */
public class Radio103528$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio103528 activity;

  public Radio103528$PlaylistManagerReceiver(Radio103528 activity)
  {
    this.activity = activity;
  }

  /** onReceive handles broadcasts sent from the playlist manager.
   * @param context Current Context.
   * @param intent Incoming intent. Used to get intent action.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // Check if loaded playlist was sent.
    if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before the activity's playlist is replaced, so it compares against the old
      // playlist. It is true when the service has no playlist or holds the old one.
      boolean currentItemExists = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist loadedPlaylist = Radio103528_PlaylistManager.getCurrentPlaylist();

      if (loadedPlaylist != null)
      {
        // The loaded playlist always gets repeat OFF and keeps the activity's current playlist
        // mode.
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        // Hand the new playlist to the audio service.
        activity.syncServicePlaylist(activity.playlist);
        // Update UI with new playlist.
        activity.updatePlaylistView(activity.getListView());
        // Save new playlist.
        activity.savePlaylist();
        // Check for needs playlist sync.
        if (currentItemExists)
        {
          // Sync playlists.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
        // Make sure other UI elements show track position and button state.
        activity.refreshPlaybackState();
        // If playlist is already playing and player state is paused, start the paused progress display.
        if (activity.audioService != null)
        {
          if (activity.isPlayingPlaylist())
          {
            PlayerState playerState = activity.audioService.getState();

            if (playerState == PlayerState.Paused)
            {
              if (activity.progressHelper != null)
                activity.progressHelper.startBlinking();
            }
          }
        }
      }
    }
    else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // Playlist wasn't loaded; expand it.
      activity.expandPlaylist();
    }
    else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
        boolean currentItemExists = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = activity.getPlaylistMode();
        Playlist loadedPlaylist = Radio103528_PlaylistManager.getCurrentPlaylist();

        if (loadedPlaylist != null)
        {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(playlistMode);

          // Hand the new playlist to the audio service.
          activity.syncServicePlaylist(activity.playlist);
          // Update UI with new playlist.
          activity.updatePlaylistView(activity.getListView());
          // Check for needs playlist sync.
          if (currentItemExists)
          {
            // Sync playlists.
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.notifyPlaylistChanged();
          }
        }
      // Set "busy" state to non-busy.
      activity.hideRefreshProgress();
    }
    else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      // Nothing to do once the playlist is saved.
    }
    else if ("net.mivorio.dev260045.app472732.Radio103528.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusText = intent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");

      if (statusText != null)
      {
        // valueOf throws for a status name that is not a PlaylistStatus constant. Only
        // ERROR_EXPANDING ends the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(statusText);

        switch (status)
        {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
