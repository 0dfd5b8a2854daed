/*
 * Receives the ringtone service's result broadcasts, registered by the activity in onStart; both
 * the RINGTONE_SET and ERROR actions are matched, but neither branch changes the activity or shows
 * anything.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103552$SetRingtoneReceiver extends BroadcastReceiver {

   final Radio103552 activity;

   public Radio103552$SetRingtoneReceiver(Radio103552 activity) {
      super();
      this.activity = activity;
   }

   @Override public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {

      } else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {

      }
   }
}
