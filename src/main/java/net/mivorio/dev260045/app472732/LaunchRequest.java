/*
 * Binds an activity to an intent. The start happens only when run is called, on whatever thread
 * calls it.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.content.Intent;

/** A screen launch that ActivityTracker may run at once or hold back until later. */
final class LaunchRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
