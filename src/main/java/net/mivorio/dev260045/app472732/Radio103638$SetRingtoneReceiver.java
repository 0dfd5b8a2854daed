/*
 * Receives the ringtone service's success and error broadcasts while Radio103638 has it registered
 * between onStart and onStop; both branches take no action.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103638$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio103638 activity;

	public Radio103638$SetRingtoneReceiver(Radio103638 parent)
	{
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
		
		}
		else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
