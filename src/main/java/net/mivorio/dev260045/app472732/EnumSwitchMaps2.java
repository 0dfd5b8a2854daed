/*
 * Holds three tables that turn the ordinal of a PlaylistStatus, PlayerState or RepeatMode constant
 * into a small case number, so code can switch on an int. Each table is sized to its enum's
 * values().length and starts all zero, so constants not listed map to 0. Each store has its own
 * try, so a constant missing at class load (NoSuchFieldError) leaves only its own slot at 0.
 */
package net.mivorio.dev260045.app472732;

final class EnumSwitchMaps2 {
    static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        // The numbers follow the order written here, not the enum's ordinals: Preparing 1, Stopped
        // 2, Playing 3, Paused 4.
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }

        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
