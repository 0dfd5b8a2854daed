/*
 * Stops and then releases the player held in the given PlayerHolder, in that order, on each run.
 */
package net.mivorio.dev260045.app472732;

final class PlayerReleaseTask implements Runnable
	{
		final PlayerHolder holder;
		
		PlayerReleaseTask( PlayerHolder holder )
		{
			this.holder = holder;
		}

		@Override
		public final void run()
		{
			holder.player.stop();
			holder.player.release();
		}
	}
