/*
 * Each table is indexed by ordinal() and holds a case number starting at 1 for each listed
 * constant of PlaylistStatus, PlayerState and RepeatMode. A slot never assigned keeps 0, so a
 * switch on it takes the default branch. Each assignment has its own try, so a constant absent at
 * run time raises NoSuchFieldError and drops only its own entry. The rest of the table is still
 * filled.
 */
package net.mivorio.dev260045.app472732;

// Lookup tables mapping enum ordinals to switch case labels.
final class SwitchMaps {
    static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, PlayerState.Paused maps to 4 whatever its ordinal is, so reordering the
        // enum keeps the same case.
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
