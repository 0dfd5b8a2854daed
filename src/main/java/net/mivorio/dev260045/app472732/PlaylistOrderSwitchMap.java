package net.mivorio.dev260045.app472732;

final class PlaylistOrderSwitchMap {
    // Maps PlaylistOrder ordinals to switch case labels
    static final int[] $SwitchMap$net$mivorio$dev260045$app472732$PlaylistOrder = new int[PlaylistOrder.values().length];

    static {
        // Each try catches NoSuchFieldError, so a missing constant leaves a 0 entry instead of
        // failing class initialization. 0 matches no case.
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistOrder[PlaylistOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistOrder[PlaylistOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev260045$app472732$PlaylistOrder[PlaylistOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
