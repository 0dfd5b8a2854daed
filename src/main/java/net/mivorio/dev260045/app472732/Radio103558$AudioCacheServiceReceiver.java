package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver; onReceive ignores every intent it is given.
 */
public class Radio103558$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio103558 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity
	}    		
}
