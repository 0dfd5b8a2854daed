/*
 * Broadcast receiver for the ringtone service's "set" and "error" results, built with the
 * activity; onReceive compares the action with both result actions and changes no activity state.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103548$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio103548 activity;

	public Radio103548$SetRingtoneReceiver(Radio103548 activity) {

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action);
		}
	}
}
