/*
 * Receiver for the ringtone service's result broadcasts. Radio103583 registers it in onStart and
 * removes it in onStop. Both recognised actions, and any other action, pass through with no
 * effect.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService. Neither branch takes any
 * action.
 */
public class Radio103583$SetRingtoneReceiver extends BroadcastReceiver {

	public Radio103583$SetRingtoneReceiver(Radio103583 activity) {
		this.activity = activity;
	}

	final Radio103583 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
