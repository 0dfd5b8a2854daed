/*
 * Lookup from PlaylistMode ordinal to a switch case number: SEQUENTIAL gives 2, SHUFFLE gives 3,
 * and any other mode 0.
 */
package net.mivorio.dev260045.app472732;

final class PlaylistOrderSwitchMap {
    // Maps PlaylistMode ordinals to switch case labels
    static final int[] playlistModeMap = new int[PlaylistMode.values().length];

    static {
        try {
            playlistModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistModeMap[PlaylistMode.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
