package net.mivorio.dev260045.app472732;

/**
 * Scheduled task that refreshes the UI with the latest playback progress.
 * 
 * Methods:
 *   run - reads the current position, updates the seek bar/time view, and reschedules
 *         itself while playback continues.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Radio103532 radio;
    
    ProgressUpdateRunnable(Radio103532 radio) {
        this.radio = radio;
    }
    
    /**
     * When the service is gone, the updater stops without posting itself again.
     */
    @Override
    public void run() {
        if(radio.audioService == null) {
            return;
        }
        
        if(radio.seekBar != null) {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 still goes to the seek bar, but the time reads 0:00.
            if(position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.formatTime(position));
            }
            else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            
            // positionUpdater is posted again after 1000 ms only while playing, so updates stop
            // once playback stops.
            if(radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        }
        else {
            // Without a seek bar, the updater is posted on timeView instead.
            
            int position = radio.audioService.getCurrentPosition();
            if(position != -1) {
                radio.setTimeText(TimeFormatter.formatTime(position));
            }
            else {
                radio.setTimeText("0:00");
            }
            
            if(radio.audioService.isPlaying()) {
                radio.timeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
