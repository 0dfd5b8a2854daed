/*
 * Stateless class built only through a package-private constructor that ignores its byte.
 */
package net.mivorio.dev260045.app472732;

public final class EmptyMarker {
    EmptyMarker(byte b) {
        this();
    }

    private EmptyMarker() {
    }
}
