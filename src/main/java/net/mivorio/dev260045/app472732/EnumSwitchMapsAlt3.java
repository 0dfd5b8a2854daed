package net.mivorio.dev260045.app472732;

/**
 * Maps enum ordinals to fixed case numbers, so switches stay correct if the enum constants are
 * reordered. Ordinals with no entry stay 0, and no case matches 0.
 */
final class EnumSwitchMapsAlt3
{

    static final int $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[];
    static final int $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[];

    static
    {
        // Each entry is guarded on its own. A constant missing from the enum at run time throws
        // NoSuchFieldError, is skipped, and leaves the other entries intact.
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // Sized from values(), so every ordinal of the current enum has a slot.
        $SwitchMap$net$mivorio$dev260045$app472732$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
