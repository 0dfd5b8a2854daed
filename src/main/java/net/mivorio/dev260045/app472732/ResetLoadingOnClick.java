package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * A click on the dialog button, whichever one, clears showingTrackInfo on Radio103571. That undoes
 * the flag set before dialog 2 opens.
 */
final class ResetLoadingOnClick
  implements DialogInterface.OnClickListener
{
  ResetLoadingOnClick(Radio103571 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    radio.showingTrackInfo = false;
  }

  final Radio103571 radio;
}
