/*
 * Static fields shared by every subclass, so one ad's close sees what its show left behind.
 * resumeAfterAd only clears the resume flag and leaves the context and the paused fields as they
 * were.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;

/**
 * What an interstitial ad leaves for its close: the context it was shown over and the audio it
 * paused, so that InterstitialAdListener can resume that audio once the ad is gone. The ads SDK is
 * a stand-in that never shows an ad, so nothing here fills these in.
 */
class InterstitialHelperBase {
    /**
     * Static, so one value is shared by all subclass instances, and a later ad overwrites it.
     */
    static Context adContext;
    /** Set when the audio is to be resumed after the ad. */
    static boolean resumeAudio;
    /** Set while audio that named no item is paused for the ad. */
    static boolean audioPaused;
    /** The item that was playing when the ad paused it. */
    static AudioItem pausedAudioItem;

    /** The ad's resume request is taken up now, so a later ad resumes only if it asks again. */
    static void resumeAfterAd(Context context) {
        resumeAudio = false;
    }
}
