package net.mivorio.dev260045.app472732;

/**
 * Called by a handler to continually update the play time
 * while a track is playing.
 */
final class ProgressUpdateRunnable6 implements Runnable {

    final Radio103630 radio;

    ProgressUpdateRunnable6(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int playTime = radio.audioService.getCurrentPosition();
                // A position of -1 is treated as invalid. The bar is still set to -1, and the time
                // shows 0:00.
                if (playTime != -1) {
                    radio.seekBar.setProgress(playTime);
                    radio.setTimeText(TimeFormatter.formatTime(playTime)); // format the play time
                }
                else {
                    radio.seekBar.setProgress(playTime); // bad play time
                    radio.setTimeText("0:00");
                }
                // Repeat every 1000 milliseconds if a track is still playing
                if (radio.audioService.isPlaying()) {
                    // The task reposts itself through the shared positionUpdater only while
                    // playing, so updates stop once playback stops.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            }
            else {
                // With no seek bar the repost below goes through timeView.
                int playTime = radio.audioService.getCurrentPosition();
                if (playTime != -1) {
                    radio.setTimeText(TimeFormatter.formatTime(playTime)); // format the play time
                }
                else {
                    radio.setTimeText("0:00");
                }
                // Repeat every 1000 milliseconds if a track is still playing
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }

}
