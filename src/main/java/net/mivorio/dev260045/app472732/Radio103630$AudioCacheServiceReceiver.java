/*
 * A broadcast receiver tied to the radio list activity, whose onReceive returns at once without
 * acting on any intent.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103630$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio103630 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
