package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling the dialog while trackInfoTask is set cancels the task with interruption, clears it
 * and pendingTrack, and removes dialog 3. With no task this is a no-op.
 */
final class CancelTaskOnDismiss2
  implements DialogInterface.OnCancelListener
{
  CancelTaskOnDismiss2(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.pendingTrack = null;
      radio.removeDialog(3);
    }
  }

  final Radio103577 radio;
}
