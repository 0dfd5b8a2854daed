/*
 * Plain data record for one catalog entry: its text fields start empty, tags starts as an empty
 * list, and owner links it to its catalog.
 */
package net.mivorio.dev260045.app472732;

import java.util.ArrayList;
import java.util.List;

final class ActivityEntry {
    final ActivityCatalog owner;
    String category = "";
    String iconName = "";
    String label = "";
    String summary = "";
    List tags = new ArrayList();

    private ActivityEntry(ActivityCatalog catalog) {
        this.owner = catalog;
    }

    ActivityEntry(ActivityCatalog catalog, byte b) {
        this(catalog);
    }
}
