/*
 * Holds one MediaPlayerWrapper in a final field set at construction.
 */
package net.mivorio.dev260045.app472732;

public final class PlayerHolder {
    final MediaPlayerWrapper player;

    public PlayerHolder(MediaPlayerWrapper p) {
        player = p;
    }
}
