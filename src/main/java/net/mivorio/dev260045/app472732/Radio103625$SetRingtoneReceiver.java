/*
 * Receiver registered by Radio103625 for the ringtone service's RINGTONE_SET and ERROR broadcasts.
 * onReceive reads the action and compares it with both names, but it shows nothing and changes no
 * state for either one.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103625$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103625 radio;

    public Radio103625$SetRingtoneReceiver(Radio103625 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action);
        }
    }
}
