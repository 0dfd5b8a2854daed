package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** RingtoneReceiver intercepts broadcasts from the SetRingtoneService. */
public class Radio103528$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio103528 activity;

  public Radio103528$SetRingtoneReceiver(Radio103528 activity)
  {
    this.activity = activity;
  }

  /** onReceive handles broadcasts sent from the SetRingtoneService.
   * @param context Current Context.
   * @param intent Incoming intent. Used to get intent action.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if ("net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    }
    else if ("net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action))
    {
    }
  }
}
