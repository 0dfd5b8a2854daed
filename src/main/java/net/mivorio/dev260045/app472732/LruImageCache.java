/*
 * ImageCache backed by Picasso's LruCache, keyed by the decimal string of the icon index. Only
 * bitmaps are stored. getIcon wraps them in a new BitmapDrawable using the resources of a weakly
 * held context, and putIcon first turns any drawable into a bitmap.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruImageCache implements ImageCache {
    private final LruCache cache;
    private WeakReference contextRef = null;

    public LruImageCache(Context context) {
        this.cache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int resId) {
        Bitmap bitmap = this.cache.get(Integer.toString(resId));
        Resources resources = null;
        if (this.contextRef != null) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // Each call builds a new BitmapDrawable around the cached bitmap; it returns null when the
        // bitmap is missing or the context was collected, even while hasIcon reports true.
        return (bitmap == null || resources == null) ? null : new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void putIcon(int resId, Drawable dr) {
        Bitmap bitmap;
        if (dr instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) dr).getBitmap();
        } else {
            // Render non-bitmap drawables into a bitmap of at least 1x1
            int i = 1;
            // Zero or negative intrinsic sizes fall back to 1, as for drawables without a fixed
            // size; e.g. width -1 and height 24 give a 1x24 bitmap that the drawable is drawn into
            // at full bounds.
            int intrinsicWidth = dr.getIntrinsicWidth() > 0 ? dr.getIntrinsicWidth() : 1;
            if (dr.getIntrinsicHeight() > 0) {
                i = dr.getIntrinsicHeight();
            }
            bitmap = Bitmap.createBitmap(intrinsicWidth, i, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            dr.draw(canvas);
        }
        if (bitmap != null) {
            this.cache.set(Integer.toString(resId), bitmap);
        }
    }

    @Override
    public final boolean hasIcon(int resId) {
        // Uses the same string key as putIcon, so index 12 is looked up as "12", and it ignores
        // whether a context is still available.
        return this.cache.get(Integer.toString(resId)) != null;
    }
}
