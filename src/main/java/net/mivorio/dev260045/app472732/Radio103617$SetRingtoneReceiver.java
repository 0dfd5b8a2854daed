/*
 * Broadcast receiver that the radio activity registers in onStart for the ringtone service's
 * success and error results. It checks the action against both, but neither branch does anything,
 * so both results are received and dropped.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103617$SetRingtoneReceiver extends BroadcastReceiver
{
	// Activity this broadcast receiver is attached to.
	final Radio103617 activity;

	public Radio103617$SetRingtoneReceiver(Radio103617 activity)
	{
		this.activity = activity;
	}

	@Override public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Neither result needs any handling here.
		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
