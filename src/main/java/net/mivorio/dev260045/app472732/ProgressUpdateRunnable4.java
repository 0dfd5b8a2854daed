package net.mivorio.dev260045.app472732;

/**
 * Updates the current-time text and, if present, the seek bar from the audio service's position.
 * While the service is playing, it posts radio.progressUpdater again after 1000 ms, so the updates
 * repeat only during playback. With no audio service it does nothing and schedules nothing.
 */
final class ProgressUpdateRunnable4
  implements Runnable
{
  ProgressUpdateRunnable4(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        int j = radio.audioService.getCurrentPosition();
        // A position of -1 shows "0:00", yet -1 is still passed to the seek bar.
        if (j != -1)
        {
          radio.seekBar.setProgress(j);
          radio.setCurrentTime(TimeFormatter.formatTime(j));
        } else
        {
          radio.seekBar.setProgress(j);
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying())
        {
          // The repeat is posted on the seek bar, so it runs on that view's UI thread.
          radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        }
      } else
      {
        // Without a seek bar, only the time text is updated.
        int i = radio.audioService.getCurrentPosition();
        if (i != -1)
          radio.setCurrentTime(TimeFormatter.formatTime(i));
        else
          radio.setCurrentTime("0:00");
        if (radio.audioService.isPlaying())
        {
          // This branch posts on timeCurrentView, which must be set whenever there is no seek bar
          // and the service is playing.
          radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        }
      }
    } else
    {
      return;
    }
  }

  final Radio103577 radio;
}
