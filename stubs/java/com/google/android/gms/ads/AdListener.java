package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves. Ads are not
 * rebuilt: no ad is ever loaded or shown, so nothing calls these callbacks but a test. Only the
 * callbacks that InterstitialAdListener overrides are declared, each doing nothing by default.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
