package net.mivorio.dev260045.app472732;

/**
 * The type of the screens' playlist-task field (Radio103536.pendingLoader and its twins). No screen
 * assigns one or calls a member on it: the playlists load through the playlist managers, and the task
 * a screen cancels in onStop is its cache-sync task.
 */
interface PlaylistLoadTask {
}
