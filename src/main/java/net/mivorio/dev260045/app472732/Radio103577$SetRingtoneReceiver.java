/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the playlist screen,
 * which registers it in onStart and unregisters it in onStop; it compares the action with both
 * names and changes no screen state.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103577$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103577 activity;

    public Radio103577$SetRingtoneReceiver(Radio103577 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action);
        }
    }
}
