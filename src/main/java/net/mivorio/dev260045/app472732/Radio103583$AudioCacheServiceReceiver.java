/*
 * Receiver for cache service broadcasts. Its handler leaves the activity and its controls
 * unchanged.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding the activity; its onReceive takes no action.
 */
public class Radio103583$AudioCacheServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	Radio103583 activity;
}
