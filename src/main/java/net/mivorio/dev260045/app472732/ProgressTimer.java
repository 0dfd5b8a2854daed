/*
 * Drives a repeating blink on the main looper. The inner runnable performs one step and then posts
 * itself again every 500 ms until it is removed.
 */
package net.mivorio.dev260045.app472732;

import android.os.Handler;
import android.os.Looper;

/** Runs a blink step over and over on the main thread, between startBlinking and stopBlinking. */
public final class ProgressTimer {
    private static final long BLINK_PERIOD_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinkStep;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            blinkStep.run();
            // Reposting after the step keeps successive steps at least 500 ms apart, even when one
            // runs late.
            handler.postDelayed(this, BLINK_PERIOD_MS);
        }
    };

    public ProgressTimer(Runnable blinkStep) {
        this.blinkStep = blinkStep;
    }

    /** Starting again while blinking keeps a single blink going. */
    public void startBlinking() {
        handler.removeCallbacks(repeat);
        // The first step comes after one period, not at once.
        handler.postDelayed(repeat, BLINK_PERIOD_MS);
    }

    public void stopBlinking() {
        handler.removeCallbacks(repeat);
    }
}
