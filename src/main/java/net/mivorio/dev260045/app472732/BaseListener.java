package net.mivorio.dev260045.app472732;

/**
 * Declares no methods; implementations need supply nothing.
 */
public interface BaseListener {
}
