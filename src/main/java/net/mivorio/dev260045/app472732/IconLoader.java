/*
 * Holds the state that IconWorker uses to load icons by index from one typed-array resource. That
 * state is the cache, the request queue, a handler for posting results, and weak references to the
 * context and the obtained TypedArray. The worker thread is created here but not started.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final ImageCache cache;
    final ArrayList queue;
    /**
     * new Handler() binds to the looper of the thread that constructs the loader, so posted
     * deliveries run on that thread.
     */
    final Handler handler = new Handler();
    final IconWorker worker = new IconWorker(this, (byte) 0);
    WeakReference iconsRef = null;
    WeakReference contextRef = null;
    Thread thread = new Thread(this.worker);
    private int iconArrayId = 0;

    IconLoader(ImageCache cache, Context context) {
        this.cache = cache;
        this.queue = new ArrayList();
        this.iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            // Held only weakly, so the array can be collected; IconWorker then calls reloadIcons
            // to obtain it again from iconArrayId.
            this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycleIcons() {
        if (this.iconsRef != null) {
            TypedArray typedArray = (TypedArray) this.iconsRef.get();
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public final void reloadIcons(Resources resources) {
        // The old array is recycled before a new one is obtained, so any other reference to the
        // old TypedArray must not be read after this call.
        recycleIcons();
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
        }
    }
}
