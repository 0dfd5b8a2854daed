/*
 * Resets the scroll view to horizontal 0 and the vertical offset stored in the station's
 * trackInfoScrollY.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable
{
	ScrollToPositionRunnableB(Radio103558 paramRadio103558, ScrollView paramScrollView)
	{
		this.station = paramRadio103558;
		this.view = paramScrollView;
	}
	
	final Radio103558 station;
	final ScrollView view;
	
	@Override
	public final void run()
	{
		view.scrollTo(0, station.trackInfoScrollY);
	}
}
