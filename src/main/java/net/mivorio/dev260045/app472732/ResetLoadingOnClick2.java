package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Any button click clears showingTrackInfo on Radio103577, the flag set just before dialog 2 is
 * shown.
 */
final class ResetLoadingOnClick2
  implements DialogInterface.OnClickListener
{
  ResetLoadingOnClick2(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    radio.showingTrackInfo = false;
  }

  final Radio103577 radio;
}
