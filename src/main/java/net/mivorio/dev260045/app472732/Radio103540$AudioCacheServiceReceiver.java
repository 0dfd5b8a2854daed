/*
 * Declares a broadcast receiver that ignores every broadcast it gets; its radio field starts null
 * and nothing here sets it.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103540$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio103540 radio = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
