package net.mivorio.dev260045.app472732;

// Lookup tables mapping enum ordinals to switch case labels.
final class SwitchMaps {
    /**
     * Each table is sized by the enum's current length, and every slot starts at 0, which matches
     * no case label.
     */
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$PlaybackState;
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode;

    static {
        // Each entry is guarded on its own. If an enum constant is missing at run time, that slot
        // stays 0 and the class still initialises. Labels start at 1, in declaration order.
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The PlaybackState labels run 1 to 4: Preparing, Stopped, Playing, Paused.
        $SwitchMap$net$mivorio$dev260045$app472732$PlaybackState = new int[PlayerState.values().length];
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaybackState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaybackState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // The RepeatMode labels run 1 to 3: OFF, ONE_TRACK, ALL_TRACKS.
        $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
