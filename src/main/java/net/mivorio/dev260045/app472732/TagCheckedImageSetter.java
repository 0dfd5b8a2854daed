/*
 * DrawableTarget that sets a drawable on a softly held ImageView only while the view's tag still
 * equals the Integer tagId given at creation. A view reused for another item therefore ignores a
 * late result. The tag is cleared on a match, so repeat deliveries are ignored.
 */
package net.mivorio.dev260045.app472732;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedImageSetter implements DrawableTarget {
    private final SoftReference viewRef;
    private final int tagId;

    public TagCheckedImageSetter(ImageView view, int tagId) {
        this.viewRef = new SoftReference(view);
        this.tagId = tagId;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) this.viewRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            if (tag != null && (tag instanceof Integer) && ((Integer) tag).intValue() == this.tagId) {
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
