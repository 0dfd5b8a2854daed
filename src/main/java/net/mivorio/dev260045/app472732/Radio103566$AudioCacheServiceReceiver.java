/*
 * Receives broadcasts for the audio cache on behalf of the radio activity, and its onReceive
 * ignores every one of them.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103566$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103566 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
