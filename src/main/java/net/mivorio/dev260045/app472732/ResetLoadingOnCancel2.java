package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * On cancel, showingTrackInfo is cleared on Radio103577, the flag the track-info listeners set
 * just before showDialog(2).
 */
final class ResetLoadingOnCancel2
  implements DialogInterface.OnCancelListener
{
  ResetLoadingOnCancel2(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    radio.showingTrackInfo = false;
  }

  final Radio103577 radio;
}
