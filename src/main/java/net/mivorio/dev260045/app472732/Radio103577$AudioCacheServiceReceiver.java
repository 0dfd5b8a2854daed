package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; every broadcast is dropped without effect.
 */
public class Radio103577$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103577 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this screen.
    }
}
