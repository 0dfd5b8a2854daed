/*
 * Receives the ringtone service's success and error broadcasts for the list activity it is built
 * with, and takes no action for either result.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103540$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio103540 radio;

	public Radio103540$SetRingtoneReceiver(Radio103540 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both results are accepted without further action
		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
