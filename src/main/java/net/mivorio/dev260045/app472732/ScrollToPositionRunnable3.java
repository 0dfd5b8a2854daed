package net.mivorio.dev260045.app472732;

import android.widget.ScrollView;

/**
 * Restores the ScrollView's vertical offset from Radio103571's trackInfoScrollY at x 0. That value
 * is 0 after each fresh track-info load.
 */
final class ScrollToPositionRunnable3
  implements Runnable
{
  ScrollToPositionRunnable3(Radio103571 radio, ScrollView view)
  {
    this.radio = radio;
    this.view = view;
  }

  @Override
  public final void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }

  final Radio103571 radio;
  final ScrollView view;
}
