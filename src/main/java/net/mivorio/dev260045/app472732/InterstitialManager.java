/*
 * Guards one follow-up Runnable so that it runs at most once, whether the ad closes first or the
 * load fails first. The listener is built with this manager at construction, and the load flag and
 * ad reference live beside that follow-up.
 */
package net.mivorio.dev260045.app472732;

/**
 * Keeps an interstitial's load state, the current ad and the follow-up action that runs once the
 * ad is closed or could not be loaded. The ads SDK is a stand-in that never loads an ad, so the
 * listener's callbacks come only from the SDK's side, which is not rebuilt.
 */
final class InterstitialManager extends InterstitialHelperBase {
    /** The loaded ad; null while none is loaded, and after it failed or was shown. */
    Object interstitialAd;
    final InterstitialAdListener listener = new InterstitialAdListener(this);
    /**
     * Starts true, and finishLoading is the only place that clears it.
     */
    private boolean loading = true;
    private Runnable followUp;

    InterstitialManager(Runnable followUp) {
        this.followUp = followUp;
    }

    void finishLoading() {
        loading = false;
    }

    /** With no ad left to show, the follow-up runs at once. */
    void onLoadFailed() {
        // While an ad is still held, the failure leaves the follow-up for onClosed.
        if (interstitialAd == null) {
            runFollowUp();
        }
    }

    void onClosed() {
        runFollowUp();
    }

    /** Runs the follow-up once. */
    private void runFollowUp() {
        Runnable action = followUp;
        // Cleared before the action runs, so a second call, or a call made from inside the action,
        // finds null and does nothing.
        followUp = null;
        if (action != null) {
            action.run();
        }
    }
}
