/*
 * Holds a single shared EmptyMarkerTwo, created when this class initializes.
 */
package net.mivorio.dev260045.app472732;

final class MarkerHolderTwo {
    public static final EmptyMarkerTwo marker = new EmptyMarkerTwo((byte) 0);
}
