/*
 * Registered by the activity in onStart and unregistered in onStop for the ringtone service's two
 * result actions. It stores the activity it is given, but onReceive only reads the action.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103558$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio103558 radio;
	
	public Radio103558$SetRingtoneReceiver(Radio103558 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context,
						  Intent broadcastIntent)
	{
		String action = broadcastIntent.getAction();
		// Neither result of setting a ringtone is acted on here
		if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action);
		}
	}
}
