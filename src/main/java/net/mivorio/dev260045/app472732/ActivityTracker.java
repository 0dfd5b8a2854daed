/*
 * Every hook logs through track and then, for create, resume and pause, forwards to
 * AdFallbackManager. The ad code therefore sees the screens' events in the same order as the log.
 * prepareLaunch and launch are the two steps of ActivityLauncher's path to a screen: the first has
 * no state to reset, and the second runs the request on the caller's thread.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.util.Log;

/**
 * Hears every screen's lifecycle and starts the screens that ActivityLauncher opens. Each event is
 * written to the log, a plain stand-in for an activity tracking service; create, resume and pause
 * also go on to the ad networks.
 */
public final class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    private ActivityTracker() {
    }

    private static void track(String event, Activity activity) {
        // Only the simple class name is logged; for example, the start screen's resume is logged
        // as "resume ActivityCatalog".
        Log.d(TAG, event + " " + activity.getClass().getSimpleName());
    }

    public static void onActivityCreated(Activity activity) {
        track("create", activity);
        AdFallbackManager.onActivityCreate(activity);
    }

    public static void onActivityStarted(Activity activity) {
        track("start", activity);
    }

    public static void onActivityResumed(Activity activity) {
        track("resume", activity);
        AdFallbackManager.onActivityResume(activity);
    }

    public static void onActivityPaused(Activity activity) {
        track("pause", activity);
        AdFallbackManager.onActivityPause(activity);
    }

    public static void onActivityStopped(Activity activity) {
        track("stop", activity);
    }

    /** The screens report a restart without naming themselves. */
    public static void onActivityRestarted() {
        Log.d(TAG, "restart");
    }

    public static void onActivityDestroyed(Activity activity) {
        track("destroy", activity);
    }

    public static void onActivityBackPressed(Activity activity) {
        track("back", activity);
    }

    /** Nothing is held back while the ads are dormant, so there is no pending launch to reset. */
    public static void prepareLaunch() {
    }

    /** Starts the screen now; no interstitial ever stands in front of it here. */
    public static void launch(Activity activity, LaunchRequest request) {
        // run() is a direct call, so the screen is started before launch returns.
        request.run();
    }
}
