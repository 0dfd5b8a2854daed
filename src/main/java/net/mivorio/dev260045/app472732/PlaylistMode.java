/*
 * Chooses list order or shuffled order; PlaylistStore saves and restores it by name.
 */
package net.mivorio.dev260045.app472732;

/** The order in which a playlist's tracks follow each other. */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
