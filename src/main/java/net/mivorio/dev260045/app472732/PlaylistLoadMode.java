/*
 * Lists how a playlist gets loaded; PlaylistStore saves the chosen constant by name.
 */
package net.mivorio.dev260045.app472732;

/** How a playlist is loaded; the screens build every playlist with AUTOMATIC. */
public enum PlaylistLoadMode {
    AUTOMATIC
}
