/*
 * Declared in this order, so ordinal() gives OFF 0, ONE_TRACK 1 and ALL_TRACKS 2.
 */
package net.mivorio.dev260045.app472732;

/** Whether playback repeats nothing, the current track or the whole playlist. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
