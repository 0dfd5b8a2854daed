/*
 * Receives the ringtone service's success and error broadcasts for a Radio103571 screen, telling
 * them apart by action. onStart registers it for both actions and onStop unregisters it.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103571$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver was created for, fixed at construction.
     */
    final Radio103571 activity;

    public Radio103571$SetRingtoneReceiver(Radio103571 aA) {
        activity = aA;
    }

    @Override
    public void onReceive(Context aC, Intent aIntent) {
        String action = aIntent.getAction();
        if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
