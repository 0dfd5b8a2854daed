/*
 * Receives the ringtone service's two result broadcasts and tells them apart by action; neither
 * branch changes the activity or its display.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103605$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio103605 activity;

	public Radio103605$SetRingtoneReceiver(Radio103605 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
