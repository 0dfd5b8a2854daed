/*
 * Callback that receives a drawable once an icon request finishes loading.
 */
package net.mivorio.dev260045.app472732;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onDrawableLoaded(Drawable drawable);
}
