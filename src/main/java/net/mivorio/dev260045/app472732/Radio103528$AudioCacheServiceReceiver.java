package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts; onReceive takes no action on the activity.
 */
public class Radio103528$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio103528 activity;

  /**
   * onReceive() receives broadcasts from the audio cache service; nothing is updated here.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
	Radio103528 activity = this.activity;
  }

}
