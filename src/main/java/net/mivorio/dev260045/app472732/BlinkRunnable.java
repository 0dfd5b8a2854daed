package net.mivorio.dev260045.app472732;

// ---- Blink current time view ----
final class BlinkRunnable implements Runnable {
    final Radio103548 radio;

    BlinkRunnable(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips the flag, so successive runs alternate VISIBLE (0) and INVISIBLE (4).
        // INVISIBLE keeps the view's layout space.
        if (radio.currentTimeView != null) {
            if (radio.trackInfoEnabled) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.trackInfoEnabled = !radio.trackInfoEnabled;
        }
    }
}
