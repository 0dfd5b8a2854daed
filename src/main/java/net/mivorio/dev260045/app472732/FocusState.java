/*
 * Has two values only, with no separate state for a transient or ducked loss.
 */
package net.mivorio.dev260045.app472732;

/** Whether AudioService holds the audio focus. */
enum FocusState {
    NoFocus, Focused
}
