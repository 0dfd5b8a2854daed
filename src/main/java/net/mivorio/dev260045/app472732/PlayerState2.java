/*
 * States tracked by MediaPlayerWrapper; release passes through RELEASING on its way to RELEASED.
 */
package net.mivorio.dev260045.app472732;

public enum PlayerState2 {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
