/*
 * Shows the service's playback position on the seek bar and in the time text. While playing, it
 * reposts progressTicker every second, and without a seek bar it posts on the current-time view
 * instead.
 */
package net.mivorio.dev260045.app472732;

final class ProgressUpdateRunnable3 implements Runnable
{
	ProgressUpdateRunnable3(Radio103558 paramRadio103558)
	{
		this.station = paramRadio103558;
	}
	
	final Radio103558 station;
	
	@Override
	public final void run()
	{
		if (station.audioService != null)
		{
			if (station.seekBar != null)
			{
				int position = station.audioService.getCurrentPosition();
				// A position of -1 shows 0:00 rather than being formatted.
				if (position != -1)
				{
					station.seekBar.setProgress(position);
					station.setTimeText(TimeFormatter.formatTime(position));
				}
				else
				{
					station.seekBar.setProgress(position);
					station.setTimeText("0:00");
				}
				
				if (station.audioService.isPlaying())
				{
				    // No repost happens once isPlaying is false, which ends the one-second loop.
				    station.seekBar.postDelayed(station.progressTicker, 1000L);
				}
			}
			else
			{
				
				int position = station.audioService.getCurrentPosition();
				if (position != -1)
				{
					station.setTimeText(TimeFormatter.formatTime(position));
				}
				else
				{
					station.setTimeText("0:00");
				}
				if (station.audioService.isPlaying())
				{
				    station.timeCurrentView.postDelayed(station.progressTicker, 1000L);
				}
			}
		}
	}
}
