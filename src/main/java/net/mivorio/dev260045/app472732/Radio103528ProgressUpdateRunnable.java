package net.mivorio.dev260045.app472732;

/**
 * Scheduled task that refreshes Radio103528 with the latest playback position.
 * 
 * Methods:
 *   run - reads the current position, updates the seek bar and time view, and reschedules
 *         itself while playback continues.
 */
final class Radio103528ProgressUpdateRunnable implements Runnable {
    final Radio103528 $outer;
    
    Radio103528ProgressUpdateRunnable(Radio103528 outer) {
        $outer = outer;
    }
    
    /**
     * When the service is gone, the updater stops without posting itself again.
     */
    @Override
    public void run() {
        if($outer.audioService == null) {
            return;
        }
        
        // A position of -1 reads 0:00.
        int position = $outer.audioService.getCurrentPosition();
        if($outer.seekBar != null) {
            $outer.seekBar.setProgress(position);
        }
        $outer.setTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
        
        // progressUpdater is posted again after 1000 ms only while playing, so updates stop once
        // playback stops.
        if($outer.audioService.isPlaying() && $outer.timeCurrentView != null) {
            $outer.timeCurrentView.postDelayed($outer.progressUpdater, 1000L);
        }
    }
}
