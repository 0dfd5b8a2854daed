/*
 * Drains the loader's request queue on the worker thread. Each request is served from the cache
 * when possible and otherwise decoded from the loader's typed array. Results are never delivered
 * directly; they are posted to the loader's handler as CachedDrawableDelivery or DrawableDelivery
 * runnables.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconWorker implements Runnable {
    final IconLoader loader;

    private IconWorker(IconLoader iconLoader) {
        this.loader = iconLoader;
    }

    IconWorker(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    @Override
    public final void run() {
        synchronized (this) {
            // The loop ends as soon as the queue is empty, so requests added after that are
            // handled only by another run of this worker.
            while (this.loader.queue.size() > 0) {
                // Requests are taken first-in first-out from index 0, and null entries are
                // skipped.
                IconRequest iconRequest = (IconRequest) this.loader.queue.remove(0);
                if (iconRequest != null) {
                    // Both checks are needed, because getIcon can still return null after hasIcon
                    // is true, e.g. when LruImageCache's context reference has been collected.
                    if (this.loader.cache.hasIcon(iconRequest.iconId) && this.loader.cache.getIcon(iconRequest.iconId) != null) {
                        this.loader.handler.post(new CachedDrawableDelivery(this, iconRequest));
                    } else {
                        Context context = this.loader.contextRef != null ? (Context) this.loader.contextRef.get() : null;
                        TypedArray typedArray = this.loader.iconsRef != null ? (TypedArray) this.loader.iconsRef.get() : null;
                        // A collected array is obtained again only when the context is still
                        // alive; with no context the request falls through and is dropped by the
                        // check below.
                        if (typedArray == null && context != null) {
                            // The icon array was collected; obtain it again
                            this.loader.reloadIcons(context.getResources());
                            if (this.loader.iconsRef != null) {
                                typedArray = (TypedArray) this.loader.iconsRef.get();
                            }
                        }
                        // Decoding needs a live context and array and an index that is at least 0
                        // and below both the array length and 16777215; e.g. index 5 with a 3-item
                        // array is dropped, and its target is never called.
                        if (!(context == null || typedArray == null || iconRequest == null || iconRequest.iconId < 0 || iconRequest.iconId >= 16777215 || iconRequest.iconId >= typedArray.length())) {
                            try {
                                Drawable drawable = typedArray.getDrawable(iconRequest.iconId);
                                if (drawable != null) {
                                    // The drawable is cached before delivery, so a later request
                                    // for the same index takes the cached path; a
                                    // Resources.NotFoundException ends only this request and the
                                    // loop moves on.
                                    this.loader.cache.putIcon(iconRequest.iconId, drawable);
                                    this.loader.handler.post(new DrawableDelivery(this, iconRequest, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
