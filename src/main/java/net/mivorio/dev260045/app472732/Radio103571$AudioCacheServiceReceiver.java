/*
 * Broadcast receiver that keeps a Radio103571 reference in a package-visible field; it has no
 * constructor, so whoever creates it must assign that field.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103571$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103571 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103571 radio = activity;
    }
}
