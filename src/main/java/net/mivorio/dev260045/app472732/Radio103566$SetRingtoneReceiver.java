/*
 * Listens for the ringtone service's result broadcasts for the radio activity; onReceive compares
 * the action with the success and error actions but changes no state and shows nothing.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103566$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103566 activity;

    public Radio103566$SetRingtoneReceiver(Radio103566 frame) {
        activity = frame;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action);
        }
    }
}
