/*
 * Runnable that starts a stored Animation on a view held only weakly, so a posted task does not
 * keep the view alive. Nothing happens if the view was collected, the animation is null, or the
 * view is GONE.
 */
package net.mivorio.dev260045.app472732;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        View view = (View) viewRef.get();
        Animation animation = this.animation;
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
