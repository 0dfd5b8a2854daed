package net.mivorio.dev260045.app472732;

/**
 * Each array maps an enum ordinal to a case number counting from 1. A slot left at 0 matches no
 * case. Sizing from values() makes every ordinal fit.
 */
final class Radio103552EnumSwitchMaps {
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$PlayerState;
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode;

    static {
        // NoSuchFieldError is caught per constant, so a constant missing at runtime leaves its
        // slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        // Case numbers restart at 1 for each enum.
        $SwitchMap$net$mivorio$dev260045$app472732$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }

        $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
