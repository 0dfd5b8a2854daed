/*
 * Four states; valueOf throws for any name not spelled exactly this way.
 */
package net.mivorio.dev260045.app472732;

/**
 * The audio player's state as the screens see it. The names travel in Intent extras and go through
 * valueOf, so their mixed case is kept.
 */
public enum PlayerState {
    Preparing, Stopped, Playing, Paused
}
