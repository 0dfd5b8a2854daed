/*
 * A single static lookup of an ad slot by its tag.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

/** Finds the ad slot for a network under a view: the view tagged with the network's priority. */
final class AdViewFinder {
    private AdViewFinder() {
    }

    /** Returns null when no view under root carries that tag. */
    static View findAdView(View root, int priority) {
        // findViewWithTag compares tags with equals, so a slot must be tagged with an Integer; a
        // String tag "1" does not match priority 1.
        return root.findViewWithTag(Integer.valueOf(priority));
    }
}
