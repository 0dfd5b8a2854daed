package net.mivorio.dev260045.app472732;

/**
 * Each run toggles timeCurrentView between VISIBLE (0) and INVISIBLE (4) and flips ready. It does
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
      if (radio.ready)
        radio.timeCurrentView.setVisibility(0);
      else
        radio.timeCurrentView.setVisibility(4);
      boolean nextReady;
      if (!radio.ready)
        nextReady = true;
      else
        nextReady = false;
      radio.ready = nextReady;
    }
  }

  final Radio103577 radio;
}
