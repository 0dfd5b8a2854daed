/*
 * Interstitial AdNetwork with no behaviour: initialize, availability, attaching and loading all
 * answer false, and the reported ad width and height are both 0.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * NullInterstitialAd is a stub AdNetwork: every method reports failure
 * (false) or zero.
 */
public final class NullInterstitialAd extends AdNetwork {


    @Override
    public boolean initialize(final Activity activity) {

        return false;
    }

    @Override
    protected boolean isAvailable()
    {
        return false;
    }

    @Override
    protected boolean attachAdView(final Activity activity, final View adView)
    {
        return false;
    }

    @Override
    protected int getAdWidth()
    {
        return 0;
    }


    @Override
    protected int getAdHeight()
    {
        return 0;
    }

    /**
     * Fails at once and leaves the given views and container alone.
     */
    @Override
    public boolean loadAd(final Activity activity, final ViewGroup adView,
            final AdContainer container) {

        return false;
    }

}
