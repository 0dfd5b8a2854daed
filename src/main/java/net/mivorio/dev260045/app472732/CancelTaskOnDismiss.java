package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled while a track-info task exists, cancels that task with
 * interruption, clears the task and its item, and removes dialog 3. With no task nothing happens.
 */
final class CancelTaskOnDismiss
  implements DialogInterface.OnCancelListener
{
  CancelTaskOnDismiss(Radio103571 radio)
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
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }
  }

  final Radio103571 radio;
}
