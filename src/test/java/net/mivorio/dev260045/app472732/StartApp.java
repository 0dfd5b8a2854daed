/*
 * Prints the catalog's title and each row's label while the local station server runs on its
 * default port over stubs/station. The finally block stops the server even if starting the app
 * throws.
 */
package net.mivorio.dev260045.app472732;

import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.station.StationServer;

/**
 * Starts the app in Robolectric, its host here, the way Android starts it (the manifest's launcher
 * activity with a MAIN/LAUNCHER intent), after the local station stand-in, and prints the first
 * screen's rows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StationServer station = StationServer.start(StationServer.DEFAULT_PORT, new File("stubs/station"));
        try {
            ActivityCatalog catalog = StartTest.startApp();
            System.out.println(catalog.getTitle());
            ListAdapter rows = catalog.getListView().getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                // Each adapter item is an ActivityEntry, so the cast reads its label field
                // directly.
                System.out.println("  " + ((ActivityEntry) rows.getItem(i)).label);
            }
        } finally {
            station.stop();
        }
    }
}
