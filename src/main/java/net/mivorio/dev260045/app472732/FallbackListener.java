/*
 * Gives an ad network two ways back to its caller: reset the fallback chain, or move on with the
 * current activity and view.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.view.View;

/** Told by an ad network used as a fallback to start over or to try the next network. */
interface FallbackListener {
    void resetFallback();

    void getNextFallbackNetwork(Activity activity, View view);
}
