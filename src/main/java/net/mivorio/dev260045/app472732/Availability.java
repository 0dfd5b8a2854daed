/*
 * Single-method contract for asking whether something is currently available.
 */
package net.mivorio.dev260045.app472732;

public interface Availability {
    boolean isAvailable();
}
