/*
 * Broadcast receiver that keeps a reference to the station activity in a package-visible field;
 * onReceive only copies that field into a local and changes no state.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103552$AudioCacheServiceReceiver extends BroadcastReceiver {

   Radio103552 activity;

   @Override public void onReceive(Context context, Intent intent) {

      Radio103552 activityContext = activity;
   }
}
