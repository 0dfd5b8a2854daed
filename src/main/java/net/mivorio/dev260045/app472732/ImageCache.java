/*
 * Icon cache keyed by int index, with lookup, presence test and store.
 */
package net.mivorio.dev260045.app472732;

import android.graphics.drawable.Drawable;

public interface ImageCache {
    Drawable getIcon(int i);

    boolean hasIcon(int i);

    void putIcon(int i, Drawable drawable);
}
