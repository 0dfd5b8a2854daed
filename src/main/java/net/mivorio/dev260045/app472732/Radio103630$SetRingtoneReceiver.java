/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio list
 * activity; onReceive tells the two actions apart but changes nothing for either.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103630$SetRingtoneReceiver extends BroadcastReceiver {
  public Radio103630$SetRingtoneReceiver(Radio103630 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action)) {
      if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  final Radio103630 activity;
}
