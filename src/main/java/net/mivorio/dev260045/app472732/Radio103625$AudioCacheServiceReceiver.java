/*
 * Receiver that holds a Radio103625 reference; onReceive only calls
 * Radio103625.isAudioCacheEnabled(), which returns false, and changes no state.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103625$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103625 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103625.isAudioCacheEnabled();
    }

}
