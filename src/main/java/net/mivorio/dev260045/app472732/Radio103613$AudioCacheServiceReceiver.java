/*
 * Calls the build's fixed audio-cache switch for every broadcast received and ignores the value it
 * returns.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103613$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio103613 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio103613.usesAudioCache();
	}
}
