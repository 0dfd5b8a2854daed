package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ads SDK's side is played by the test: it calls the listener as the SDK would. */
@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialTest {
    private final boolean[] followedUp = new boolean[1];
    private final InterstitialManager manager = new InterstitialManager(new Runnable() {
        @Override
        public void run() {
            followedUp[0] = true;
        }
    });

    @Test
    @SuppressWarnings("deprecation")
    public void closingTheAdResumesThePausedItemThenFollowsUp() {
        Application app = RuntimeEnvironment.getApplication();
        AudioItem item = new AudioItem("live/station.mp3", "Station", null, AudioItemType.STREAM, null, null, null);
        InterstitialHelperBase.adContext = app;
        InterstitialHelperBase.resumeAudio = true;
        InterstitialHelperBase.pausedAudioItem = item;
        manager.interstitialAd = new Object();

        manager.listener.onAdClosed();

        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("net.mivorio.dev260045.app472732.audio.action.PLAY_IF_PAUSED", sent.getAction());
        assertEquals(AudioService.class.getName(), sent.getComponent().getClassName());
        assertTrue(item.isSameItem((AudioItem) sent.getParcelableExtra("net.mivorio.dev260045.app472732.extra.AUDIO_ITEM")));
        assertNull(InterstitialHelperBase.pausedAudioItem);
        assertNull(InterstitialHelperBase.adContext);
        assertNull(manager.interstitialAd);
        assertTrue(followedUp[0]);
    }

    @Test
    public void aFailedLoadFollowsUpAtOnceAndResumesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        manager.interstitialAd = new Object();

        manager.listener.onAdFailedToLoad(3);

        assertNull(manager.interstitialAd);
        assertTrue(followedUp[0]);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
