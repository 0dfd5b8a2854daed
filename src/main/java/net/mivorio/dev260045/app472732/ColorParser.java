/*
 * A stateless static wrapper around Color.parseColor; callers must catch the exception for bad
 * input themselves.
 */
package net.mivorio.dev260045.app472732;

import android.graphics.Color;

/** Colour strings such as "#bebebe" to colour ints. */
public final class ColorParser {
    private ColorParser() {
    }

    /** Throws IllegalArgumentException for a string that is not a colour, as Color.parseColor does. */
    public static int parseColor(String colorString) {
        return Color.parseColor(colorString);
    }
}
