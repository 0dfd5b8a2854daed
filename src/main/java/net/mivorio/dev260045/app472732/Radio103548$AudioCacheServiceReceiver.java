/*
 * Broadcast receiver holding a package-visible reference to the radio list activity; its onReceive
 * reads that reference and changes no state.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103548$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio103548 activity;

	@Override
	public void onReceive(Context context, Intent intent) {

		Radio103548 activity = this.activity;

	}
}
