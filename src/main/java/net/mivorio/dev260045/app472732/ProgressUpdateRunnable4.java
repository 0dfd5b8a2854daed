package net.mivorio.dev260045.app472732;

/**
 * Updates the position once and reposts itself every 1000 ms only while playing; pausing or
 * stopping ends the loop.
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
        int j = radio.audioService.getPosition();
        // A position of -1 is shown as 0:00.
        if (j != -1)
        {
          radio.seekBar.setProgress(j);
          Radio103577.setCurrentTime(radio, Radio103577.formatTime(j));
        } else
        {
          radio.seekBar.setProgress(j);
          Radio103577.setCurrentTime(radio, "0:00");
        }
        if (radio.audioService.isPlaying())
        {
          radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        }
      } else
      {
        // Without a seek bar, only the time text is updated, after syncUi().
        Radio103577.syncUi();
        int i = radio.audioService.getPosition();
        if (i != -1)
          Radio103577.setCurrentTime(radio, Radio103577.formatTime(i));
        else
          Radio103577.setCurrentTime(radio, "0:00");
        if (radio.audioService.isPlaying())
        {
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
