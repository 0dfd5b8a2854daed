/*
 * Bridges Google Mobile Ads AdListener callbacks to an InterstitialManager. Both load success and
 * load failure end the manager's loading state. Failure and close also drop the manager's
 * interstitialAd. Close also restores audio that was paused for the ad, using the shared
 * InterstitialHelperBase state.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialManager owner;

    InterstitialAdListener(InterstitialManager manager) {
        this.owner = manager;
    }

    @Override
    public final void onAdLoaded() {
        this.owner.finishLoading();
    }

    @Override
    public final void onAdFailedToLoad(int error) {
        String message = "onAdFailedToLoad " + error;
        // finishLoading runs before interstitialAd is cleared and before onLoadFailed, the same
        // first step as on success.
        this.owner.finishLoading();
        this.owner.interstitialAd = null;
        this.owner.onLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        this.owner.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Audio is resumed only when an ad context is still recorded and resumeAudio is set. A
        // recorded paused item is sent to AudioService to play again and then cleared; otherwise
        // only the audioPaused flag is cleared.
        if (context != null && InterstitialHelperBase.resumeAudio) {
            InterstitialHelperBase.resumeAfterAd(context);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                // Resume the audio item that was paused while the ad was showing
                Intent intent = new Intent("net.mivorio.dev260045.app472732.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("net.mivorio.dev260045.app472732.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        // Cleared on every close, whether or not audio was resumed, and before the manager's
        // onClosed runs.
        InterstitialHelperBase.adContext = null;
        this.owner.onClosed();
    }
}
