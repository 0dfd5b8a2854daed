/*
 * Runnable that IconWorker posts to the loader's handler after decoding a drawable. It passes that
 * exact drawable to the request's target and does nothing when the request has no target.
 */
package net.mivorio.dev260045.app472732;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final IconWorker worker;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(IconWorker iconWorker, IconRequest iconRequest, Drawable drawable) {
        this.worker = iconWorker;
        this.request = iconRequest;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.target != null) {
            this.request.target.onDrawableLoaded(this.drawable);
        }
    }
}
