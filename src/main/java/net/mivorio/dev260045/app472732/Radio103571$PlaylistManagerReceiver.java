/*
 * Reacts to the playlist manager's broadcasts for the owning Radio103571 screen. After a load or
 * an expansion it adopts the manager's current playlist as the screen's own, forces repeat off and
 * applies the mode from getPlaylistMode. It then hands that playlist to the audio service,
 * carrying over the service's track index and player state when the service holds the same
 * playlist as a different object; a service holding some other playlist is left untouched. The
 * list is refreshed afterwards. The loaded case also saves the playlist and may restart the pause
 * blink. A failed load requests an expansion instead, and an expansion error hides the refresh
 * spinner.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103571$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist, service reference and list this receiver updates.
     */
    final Radio103571 activity;

    public Radio103571$PlaylistManagerReceiver(Radio103571 aA) {
        activity = aA;
    }

    @Override
    public void onReceive(Context aC, Intent aIntent) {
        Playlist theNewOne;
        boolean wasPlayingUs;

        String action = aIntent.getAction();
        if ("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The flag is worked out before the screen's playlist is replaced, so it compares the
            // service's playlist with the old one. A service with no playlist counts as a match.
            wasPlayingUs = false;
            if (activity.audioService != null) {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.isSamePlaylist(activity.playlist)) {
                    wasPlayingUs = true;
                }
            }

            // Repeat is forced off here whatever setRepeatMode saved. The playlist mode comes from
            // getPlaylistMode, which prefers the saved preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            theNewOne = Radio103571_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager leaves the screen's playlist and list as they were.
            if (theNewOne != null) {
                activity.playlist = theNewOne;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // The labeled block lets a mismatch jump straight to the list refresh without
                // handing the new playlist to the service.
                syncToService:
                {
                    Playlist newPlaylist = activity.playlist;
                    if (activity.audioService != null && newPlaylist != null) {
                        Playlist currentPlaylist = activity.audioService.getPlaylist();
                        if (currentPlaylist != null) {
                            // When the service already holds this exact object there is no index
                            // to carry over; only the player state is copied below.
                            if (!currentPlaylist.isSameInstance(activity.playlist)) {
                                if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                                    break syncToService;
                                }

                                // The service's index is trusted only if it points at the item the
                                // service is actually playing. Otherwise that item is searched for
                                // in the new list, first as an item and then by URI. Example: if
                                // the service's index 4 does not hold its current item and that
                                // item sits at 2 in the new list, index becomes 2. If neither
                                // search finds it, or the service has no current item, index is
                                // -1.
                                int index = currentPlaylist.getCurrentIndex();
                                AudioItem currentItem;
                                if (index == -1 ||
                                        !AudioItem.isSameItem(currentPlaylist.getItem(index),
                                                activity.audioService.getCurrentItem())) {
                                    currentItem = activity.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        index = newPlaylist.indexOfItem(currentItem);
                                        if (index == -1) {
                                            index = newPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        index = -1;
                                    }
                                }
                                // An index of -1, or one out of range for the new list, leaves the
                                // new list's own current index unchanged.
                                if (newPlaylist.isValidIndex(index)) {
                                    newPlaylist.setCurrentIndex(index);
                                }
                            }
                            newPlaylist.setPlayerState(activity.audioService.getState());
                        }
                        // Reached when the service has no playlist or holds a matching one; from
                        // here on the service works from the new object.
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }

                // refreshList also restores the saved scroll position and may start playback if a
                // sync is pending.
                activity.refreshList(activity.getListView());
                // Writes the adopted playlist back through the manager, under the same file name
                // used for loading.
                activity.savePlaylist();

                // The flag can only be true if audioService was non-null when it was computed,
                // which makes the dereference here valid.
                if (wasPlayingUs) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                // Refreshes the title, time and buttons, but only while the service plays this
                // screen's playlist.
                activity.updateNowPlaying();

                // Restarts the blink for a paused track. Otherwise the screen, just rebuilt, would
                // show a steady time while paused.
                if (activity.audioService != null && activity.isPlayingOurPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.startBlinking();
                    }
                }
            }
        } else if ("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the list is rebuilt from the bundled track resources
            // instead. expandPlaylist shows the refresh spinner until an expansion result or error
            // arrives.
            activity.expandPlaylist();
        } else if ("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as PLAYLIST_LOADED, except that the playlist is not saved here and the
            // blink is not restarted. expandPlaylist already asked the manager to save after
            // expanding.
            wasPlayingUs = false;
            if (activity.audioService != null) {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.isSamePlaylist(activity.playlist)) {
                    wasPlayingUs = true;
                }
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            theNewOne = Radio103571_PlaylistManager.getCurrentPlaylist();
            if (theNewOne != null) {
                activity.playlist = theNewOne;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                syncToService:
                {
                    Playlist newPlaylist = activity.playlist;
                    if (activity.audioService != null && newPlaylist != null) {
                        Playlist currentPlaylist = activity.audioService.getPlaylist();
                        if (currentPlaylist != null) {
                            if (!currentPlaylist.isSameInstance(activity.playlist)) {
                                if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                                    break syncToService;
                                }

                                int index = currentPlaylist.getCurrentIndex();
                                AudioItem currentItem;
                                if (index == -1 ||
                                        !AudioItem.isSameItem(currentPlaylist.getItem(index),
                                                activity.audioService.getCurrentItem())) {
                                    currentItem = activity.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        index = newPlaylist.indexOfItem(currentItem);
                                        if (index == -1) {
                                            index = newPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        index = -1;
                                    }
                                }
                                if (newPlaylist.isValidIndex(index)) {
                                    newPlaylist.setCurrentIndex(index);
                                }
                            }
                            newPlaylist.setPlayerState(activity.audioService.getState());
                        }
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }

                activity.refreshList(activity.getListView());
                if (wasPlayingUs) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden even when the manager returned no playlist, so a finished
            // expansion never leaves it spinning.
            activity.hideRefreshProgress();
        } else if ("net.mivorio.dev260045.app472732.Radio103571.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = aIntent.getStringExtra("net.mivorio.dev260045.app472732.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING gets a reaction,
                // and other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
