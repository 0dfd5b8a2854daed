package net.mivorio.dev260045.app472732;

/**
 * Refreshes the playback position and reposts itself every second while playing; once playback
 * stops, the loop ends until something posts it again.
 */
final class AltProgressUpdater implements Runnable
	{
		final Radio103596 radio;

		AltProgressUpdater(Radio103596 radio)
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
					// A position of -1 means none is available, so the time shows 0:00 instead of
					// a formatted value.
					if ( seekPos != -1 )
					{
						// Update the seek bar & time
						radio.seekBar.setProgress( seekPos );
						Radio103596.showTimeText( radio, TimeFormatter.formatTime( seekPos ) );
					}
					else
					{
						// If it's not supported, reset the time value.
						radio.seekBar.setProgress(seekPos);
						Radio103596.showTimeText( radio, "0:00" );
					}

					if ( radio.audioService.isPlaying() )
					{
						// Update every second
						radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
					}
				}
				else
				{
					// Without a seek bar, the playback state is synced on every tick before the
					// position is read.

					int seekPos = radio.audioService.getCurrentPosition();

					if ( seekPos != -1 )
					{
						// Without a seek bar, only update the time
						Radio103596.showTimeText( radio, TimeFormatter.formatTime( seekPos ) );
					}
					else
					{
						Radio103596.showTimeText( radio, "0:00" );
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
