/*
 * Broadcast receiver tied to Radio103601 through its radio field; onReceive copies that field into
 * a local and makes no other change.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103601$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103601 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103601 radio = this.radio;
    }
}
