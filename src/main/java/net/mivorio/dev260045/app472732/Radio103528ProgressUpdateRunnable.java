/*
 * Polls Radio103528's AudioService for the playback position about once a second and pushes it to
 * the seek bar and time text. The polling chain stays alive only by reposting progressUpdater
 * through the time view.
 */
package net.mivorio.dev260045.app472732;

/**
 * Scheduled task that refreshes Radio103528 with the latest playback position.
 * 
 * Methods:
 *   run - reads the current position, updates the seek bar and time view, and reschedules
 *         itself while playback continues.
 */
final class Radio103528ProgressUpdateRunnable implements Runnable {
    final Radio103528 radio;
    
    Radio103528ProgressUpdateRunnable(Radio103528 radio) {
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
        
        // A position of -1 reads 0:00.
        int position = radio.audioService.getCurrentPosition();
        if(radio.seekBar != null) {
            radio.seekBar.setProgress(position);
        }
        radio.setTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
        
        // progressUpdater is posted again after 1000 ms only while playing, so updates stop once
        // playback stops.
        if(radio.audioService.isPlaying() && radio.timeCurrentView != null) {
            // Posting through the view runs the next update on the main thread; when the view is
            // null nothing is posted and the chain ends.
            radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        }
    }
}
