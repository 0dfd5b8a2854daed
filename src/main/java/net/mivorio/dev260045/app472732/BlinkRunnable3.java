package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Each run toggles timeCurrentView between VISIBLE and INVISIBLE and flips timeHidden. It does
 * nothing without the view.
 */
final class BlinkRunnable3
  implements Runnable
{
  BlinkRunnable3(Radio103577 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null)
    {
      if (radio.timeHidden)
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      radio.timeHidden = !radio.timeHidden;
    }
  }

  final Radio103577 radio;
}
