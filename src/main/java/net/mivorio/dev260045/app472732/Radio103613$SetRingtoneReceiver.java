/*
 * Matches the two result actions of the ringtone service by name; the activity registers it in
 * onStart and unregisters it in onStop, so it only hears results while started.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103613$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio103613 activity;

	public Radio103613$SetRingtoneReceiver(Radio103613 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
