package net.mivorio.dev260045.app472732;

/**
 * Refreshes the playback position and reposts itself every second while playing; once playback
 * stops, the loop ends until something posts it again.
 */
final class ProgressUpdater implements Runnable
	{
		final Radio103583 radio;

		ProgressUpdater(Radio103583 radio)
		{
			this.radio = radio;
		}

		@Override
		public final void run()
		{
			if ( radio.audioService != null )
			{
				if ( radio.seekBar != null )
				{
					int seekPos = radio.audioService.getCurrentPosition();
					// A position of -1 means none is available, so the time shows 0:00.
					if ( seekPos != -1 )
					{
						// Update the seek bar & time
						radio.seekBar.setProgress( seekPos );
						radio.setTimeText( TimeFormatter.formatTime( seekPos ) );
					}
					else
					{
						// If it's not supported, reset the time value.
						radio.seekBar.setProgress(seekPos);
						radio.setTimeText( "0:00" );
					}

					if ( radio.audioService.isPlaying() )
					{
						// Update every second
						radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
					}
				}
				else
				{
					int seekPos = radio.audioService.getCurrentPosition();

					if ( seekPos != -1 )
					{
						// Without a seek bar, only update the time
						radio.setTimeText( TimeFormatter.formatTime( seekPos ) );
					}
					else
					{
						radio.setTimeText( "0:00" );
					}

					if ( radio.audioService.isPlaying() )
					{
						// Update every second
						radio.currentTimeView.postDelayed( radio.positionUpdater, 1000 );
					}
				}
			}
		}
	}
