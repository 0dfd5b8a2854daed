/*
 * Ad network stub that declines every display request by returning false, reports not ready, and
 * gives 0 for priority and timeout. AdFallbackManager holds it in a static slot and forwards
 * lifecycle calls when set.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdNetworkOne extends AdNetwork {
    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getTimeout() {
        return 0;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }
}
