package net.mivorio.dev260045.app472732;

final class RadioBlinkRunnable implements Runnable {
    final Radio103544 radio;

    RadioBlinkRunnable(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Each run flips visibility: 0 is VISIBLE and 4 is INVISIBLE, which keeps the layout
        // space. This runnable does not repost itself.
        if (this.radio.timeView != null) {
            if (this.radio.headerFlag) {
                this.radio.timeView.setVisibility(0);
            } else {
                this.radio.timeView.setVisibility(4);
            }
            Radio103544 radio103544 = this.radio;
            boolean z = !this.radio.headerFlag;
            radio103544.headerFlag = z;
        }
    }
}
