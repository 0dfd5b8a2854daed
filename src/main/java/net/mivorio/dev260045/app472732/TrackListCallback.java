/*
 * Receives two raw List values together in one onListsReady call.
 */
package net.mivorio.dev260045.app472732;

import java.util.List;

public interface TrackListCallback {
    void onListsReady(List list, List list2);
}
