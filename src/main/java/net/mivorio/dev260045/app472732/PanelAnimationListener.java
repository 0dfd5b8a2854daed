/*
 * Keeps a reference to its SlidingPanel, yet all three AnimationListener callbacks have empty
 * bodies. Attaching it to an animation therefore changes nothing about how that animation runs.
 */
package net.mivorio.dev260045.app472732;

import android.view.animation.Animation;

/**
 * The animation listener a SlidingPanel holds for its fade. SlidingPanel never opens, closes or
 * starts that animation here, so nothing is implied for these callbacks to do.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
