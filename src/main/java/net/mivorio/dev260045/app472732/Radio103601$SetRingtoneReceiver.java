/*
 * Receives the two SetRingtoneService results that Radio103601.onStart registers it for,
 * RINGTONE_SET and ERROR. It tells them apart by action string but changes nothing for either, and
 * it keeps the activity in its radio field.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103601$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio103601 radio;

    public Radio103601$SetRingtoneReceiver( final Radio103601 radio) {
         this.radio = radio;
    }

    @Override
    public void onReceive( final Context context,  final Intent intent) {
         final String action = intent.getAction();
        // No feedback is shown for these broadcasts
        if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
};
