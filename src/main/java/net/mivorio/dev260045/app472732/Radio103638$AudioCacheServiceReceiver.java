/*
 * Receives broadcasts and ignores them all; it keeps a Radio103638 reference in a package-visible
 * field.
 */
package net.mivorio.dev260045.app472732;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103638$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio103638 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
