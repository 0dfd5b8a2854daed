package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts for Radio103634; onReceive ignores every intent.
 */
public class Radio103634$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The Radio103634 activity this is for.
	 */
	Radio103634 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}

}
