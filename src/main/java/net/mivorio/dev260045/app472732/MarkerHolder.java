/*
 * Holds a single shared EmptyMarker, created when this class initializes.
 */
package net.mivorio.dev260045.app472732;

final class MarkerHolder {
    public static final EmptyMarker marker = new EmptyMarker((byte) 0);
}
