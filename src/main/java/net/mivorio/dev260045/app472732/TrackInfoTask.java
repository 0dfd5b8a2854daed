package net.mivorio.dev260045.app472732;

/**
 * The track-info lookup a screen keeps while dialog 3 is showing. The screen only ever cancels it
 * (onDestroy and dialog 3's cancel listener); each loader gets this from AsyncTask.cancel.
 */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
