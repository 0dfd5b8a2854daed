package net.mivorio.dev260045.app472732;

/**
 * Draws Radio103566's playback position on the seek bar and the time view. It reposts itself every
 * 1000 ms only while playing, so pausing or stopping ends the chain. A position of -1 reads "0:00".
 */
final class TimeTickRunnable implements Runnable
{
	TimeTickRunnable(Radio103566 paramRadio103566)
	{
		this.station = paramRadio103566;
	}
	
	final Radio103566 station;
	
	@Override
	public final void run()
	{
		if (station.audioService != null)
		{
			int position = station.audioService.getCurrentPosition();
			if (station.seekBar != null)
				station.seekBar.setProgress(position);
			station.setTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
			if (station.audioService.isPlaying() && station.currentTimeView != null)
				station.currentTimeView.postDelayed(station.timeTick, 1000L);
		}
	}
}
