/*
 * Posted as a Runnable, it reads trackInfoScrollY when run executes rather than at construction,
 * so a later change to the saved offset is still applied.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Restores Radio103566's saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class RestoreScrollRunnable implements Runnable
{
	RestoreScrollRunnable(Radio103566 paramRadio103566, ScrollView paramScrollView)
	{
		this.station = paramRadio103566;
		this.view = paramScrollView;
	}
	
	final Radio103566 station;
	final ScrollView view;
	
	@Override
	public final void run()
	{
		view.scrollTo(0, station.trackInfoScrollY);
	}
}
