/*
 * Runnable posted to the loader's handler when an icon is already cached. When it runs, it reads
 * the cache again by iconId and passes a non-null drawable to the request's target; requests
 * without a target are skipped.
 */
package net.mivorio.dev260045.app472732;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
    final IconWorker worker;
    final IconRequest request;

    CachedDrawableDelivery(IconWorker iconWorker, IconRequest iconRequest) {
        this.worker = iconWorker;
        this.request = iconRequest;
    }

    @Override
    public final void run() {
        if (this.request.target != null) {
            Drawable icon = this.worker.loader.cache.getIcon(this.request.iconId);
            if (icon != null) {
                this.request.target.onDrawableLoaded(icon);
            }
        }
    }
}
