package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGTONE_SET and ERROR broadcasts from SetRingtoneService while the activity is
 * started; it is registered in onStart and removed in onStop.
 */
public class Radio103634$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The Radio103634 activity this is for.
	 */
	final Radio103634 radio;
	
	/**
	 * Create the receiver to handle messages from the ringtone service.
	 * 
	 * @param parent
	 *   The parent activity.
	 */
	public Radio103634$SetRingtoneReceiver(Radio103634 parent)
	{
		super();
		radio = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"net.mivorio.dev260045.app472732.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"net.mivorio.dev260045.app472732.SetRingtoneService.ERROR".equals(action);
		}
	}
}
