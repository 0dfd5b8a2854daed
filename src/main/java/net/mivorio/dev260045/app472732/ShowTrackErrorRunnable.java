package net.mivorio.dev260045.app472732;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying track info could not be
 * fetched. Task and track fields are left unchanged.
 */
final class ShowTrackErrorRunnable
  implements Runnable
{
  ShowTrackErrorRunnable(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }

  final Radio103577 radio;
}
