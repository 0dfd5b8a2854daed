/*
 * Static tables that map the ordinals of PlaylistStatus, PlayerState and RepeatMode to small case
 * numbers, so that switch code can branch on an int. Each table has one slot per enum constant.
 * The listed constants get 1, 2, 3 (and 4 for PlayerState) in the order shown, and every other
 * constant keeps 0. Each assignment sits in its own try, so a constant that is missing at run time
 * (NoSuchFieldError) leaves just its own slot at 0.
 */
package net.mivorio.dev260045.app472732;

final class EnumSwitchMaps5
{

    static final int playlistErrorMap[] = new int[PlaylistStatus.values().length];
    static final int playerStateMap[];
    static final int repeatModeMap[];

    static
    {
        try
        {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // For example PlayerState.Paused maps to 4 and Preparing to 1, whatever their ordinals
        // are.
        playerStateMap = new int[PlayerState.values().length];
        try
        {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        repeatModeMap = new int[RepeatMode.values().length];
        try
        {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
