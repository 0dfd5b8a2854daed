/*
 * Scrolls the view back to the station's saved vertical offset trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
	ScrollToPositionRunnable2(Radio103552 paramRadio103552, ScrollView paramScrollView)
	{
		this.station = paramRadio103552;
		this.view = paramScrollView;
	}
	
	final Radio103552 station;
	final ScrollView view;
	
	@Override
	public final void run()
	{
		view.scrollTo(0, station.trackInfoScrollY);
	}
}
