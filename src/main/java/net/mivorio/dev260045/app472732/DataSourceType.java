/*
 * Kind of source the wrapper was last given; NONE until one is set or after recreatePlayer.
 */
package net.mivorio.dev260045.app472732;

public enum DataSourceType {
        NONE,
        FILE_DESCRIPTOR,
        PATH_OR_URL,
        CONTENT_URI;
    }
