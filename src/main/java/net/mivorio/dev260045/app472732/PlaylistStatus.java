/*
 * States of the playlist managers' load, expand and save jobs, each with in-progress, success,
 * error and cancelled outcomes.
 */
package net.mivorio.dev260045.app472732;

/**
 * Where a playlist manager's LOAD, EXPAND or SAVE stands. The managers store the constant's name in
 * their preferences and broadcast it, and readers call valueOf, so a constant is never renamed.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
