/*
 * Broadcast receiver that holds a reference to the radio list activity; on receipt it reads that
 * reference and takes no other action.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103617$AudioCacheServiceReceiver extends BroadcastReceiver
{
	// Activity this broadcast receiver is attached to.
	Radio103617 activity;

	public Radio103617$AudioCacheServiceReceiver()
	{
	}

	@Override public void onReceive(Context context, Intent intent)
	{
		Radio103617 act = activity;
	}
}
