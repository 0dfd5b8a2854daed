/*
 * Blink step for Radio103571. It toggles currentTimeView from the activity's timeHidden flag, and
 * a null view leaves the flag untouched.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * One blink step of Radio103571's current time, which ProgressTimer repeats while the player is
 * paused: timeHidden is the phase, the time shows while it is true.
 */
final class ProgressTickRunnable
  implements Runnable
{
  ProgressTickRunnable(Radio103571 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.currentTimeView != null)
    {
      radio.currentTimeView.setVisibility(radio.timeHidden ? View.VISIBLE : View.INVISIBLE);
      radio.timeHidden = !radio.timeHidden;
    }
  }

  final Radio103571 radio;
}
