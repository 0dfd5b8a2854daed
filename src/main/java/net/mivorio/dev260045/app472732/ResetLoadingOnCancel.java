package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, which the Radio103571 track-info runnables and
 * listeners set before showing dialog 2.
 */
final class ResetLoadingOnCancel
  implements DialogInterface.OnCancelListener
{
  ResetLoadingOnCancel(Radio103571 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    radio.showingTrackInfo = false;
  }

  final Radio103571 radio;
}
