/*
 * Fills three lookup tables once, when the class is first used. Each table is sized to its enum's
 * value count and indexed by ordinal, and each listed constant gets a case number from 1 upward.
 * Constants not listed keep 0. Each store has its own try, so a NoSuchFieldError for one constant
 * leaves only that slot at 0 and the other slots filled.
 */
package net.mivorio.dev260045.app472732;

// Maps enum ordinals to switch case numbers.
final class RadioSwitchMaps {
    static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            // Only the three error statuses get numbers; ERROR_SAVING gives 1, ERROR_LOADING 2,
            // ERROR_EXPANDING 3, and any other status reads 0.
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // A paused player reads playerStateMap[Paused.ordinal()] = 4.
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
