/*
 * Receives the ringtone service's result broadcasts for the activity. onStart registers it for the
 * RINGTONE_SET and ERROR actions and onStop unregisters it; neither action changes anything on
 * screen.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103536$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio103536 activity;

    public Radio103536$SetRingtoneReceiver(Radio103536 audioActivity) {
        super();
        activity = audioActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
