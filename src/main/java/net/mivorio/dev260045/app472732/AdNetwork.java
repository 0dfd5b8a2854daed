/*
 * A subclass overrides only the members it implements; whatever it leaves returns false or 0,
 * which callers read as no ad shown, zero size or zero wait. The three lifecycle hooks accept the
 * activity and do nothing. fallbackListener and isFallback are package fields that other code in
 * the package sets on the network, not constructor arguments.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every ad network that AdFallbackManager holds. The networks are stand-ins (ad services are
 * not rebuilt): each answer defaults to "nothing shown" (false or 0), and the lifecycle events are
 * received and dropped. Two families of networks override the same six jobs under two sets of
 * names, so both sets are declared here.
 */
abstract class AdNetwork {
    /** Told to move on to the next network when this one, used as a fallback, shows nothing. */
    FallbackListener fallbackListener;
    boolean isFallback;

    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    public boolean showAd(Activity activity) {
        return false;
    }

    /**
     * Protected, unlike showAd and showInGroup, so only subclasses and this package can call it.
     */
    protected boolean showInView(Activity activity, View view) {
        return false;
    }

    public boolean showInGroup(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    protected int getTimeout() {
        return 0;
    }

    protected boolean isReady() {
        return false;
    }

    public boolean initialize(Activity activity) {
        return false;
    }

    protected boolean isAvailable() {
        return false;
    }

    protected boolean attachAdView(Activity activity, View adView) {
        return false;
    }

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }

    public boolean loadAd(Activity activity, ViewGroup adView, AdContainer container) {
        return false;
    }
}
