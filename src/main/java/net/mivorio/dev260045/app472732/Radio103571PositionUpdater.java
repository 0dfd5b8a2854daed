/*
 * Refreshes Radio103571's seek bar and time text from the service's position. While the service
 * plays, it posts the activity's positionUpdater on the time view one second ahead, so the chain
 * ends once playback stops.
 */
package net.mivorio.dev260045.app472732;

/**
 * Shows Radio103571's playback position on the seek bar and in the time view, and posts itself
 * again every second while playing.
 */
final class Radio103571PositionUpdater
  implements Runnable
{
  Radio103571PositionUpdater(Radio103571 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // With no service bound, nothing is shown and nothing is posted again.
    if (radio.audioService == null)
      return;
    // A position of -1 reads 0:00.
    int position = radio.audioService.getCurrentPosition();
    if (radio.seekBar != null)
      radio.seekBar.setProgress(position);
    radio.setTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
    if (radio.audioService.isPlaying() && radio.currentTimeView != null)
      radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
  }

  final Radio103571 radio;
}
