/*
 * Holds one static hook that the player screens can call after creation; it keeps no state and
 * does nothing.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;

/** The player screens' post-create hook. */
public final class AudioServiceHelper {
    private AudioServiceHelper() {
    }

    /** Nothing is left for it to do: the screens bind AudioService in onStart and set the volume stream themselves. */
    public static void initialize(Activity activity) {
    }
}
