package net.mivorio.dev260045.app472732;

import android.app.Activity;

/** Hears every screen's lifecycle and starts the screens that ActivityLauncher opens. */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    /** Nothing is held back while the ads are dormant, so there is no pending launch to reset. */
    public static void prepareLaunch() {
    }

    /** Starts the screen now; no interstitial ever stands in front of it here. */
    public static void launch(Activity activity, LaunchRequest request) {
        request.run();
    }
}
