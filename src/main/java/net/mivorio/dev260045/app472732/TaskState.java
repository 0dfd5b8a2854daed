package net.mivorio.dev260045.app472732;

/** The life of a PlaylistStore or PlaylistBuilder task. CANCELLED may be set from another thread. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, CANCELLED
}
