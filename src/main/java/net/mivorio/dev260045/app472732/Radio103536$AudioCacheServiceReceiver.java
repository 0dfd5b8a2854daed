package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; it holds an activity field but acts on nothing.
 */
public class Radio103536$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio103536 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity.
	}

}
