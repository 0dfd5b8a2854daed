/*
 * Marker interface that declares nothing beyond what BaseListener declares.
 */
package net.mivorio.dev260045.app472732;

public interface MediaEventListener extends BaseListener {
}
