/*
 * Receives a broadcast and, on each one, calls Radio103605's static audio-cache check, which
 * always returns false.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103605$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio103605 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio103605.isAudioCacheEnabled();
	}
}
