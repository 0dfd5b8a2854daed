/*
 * Scores a list of WeightedResolveInfo entries from a list of ActivityUsageRecord entries, then
 * sorts the entry list in place by the entries' own ordering. onListsReady sets every weight to 0,
 * indexes the entries by package name, and adds each matching record's weight, scaled by a
 * shrinking multiplier, to its entry.
 */
package net.mivorio.dev260045.app472732;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ---- App ranking sorter ----
final class AppRankingSorter implements TrackListCallback {
    final PlaylistSource appSource;
    private final Map itemsByPackage;

    private AppRankingSorter(PlaylistSource appSource) {
        this.appSource = appSource;
        itemsByPackage = new HashMap();
    }

    AppRankingSorter(PlaylistSource appSource, byte unused) {
        this(appSource);
    }

    @Override
    public final void onListsReady(List allApps, List rankings) {
        itemsByPackage.clear();
        int count = allApps.size();
        for (int i = 0; i < count; i++) {
            WeightedResolveInfo item = (WeightedResolveInfo) allApps.get(i);
            item.weight = 0.0F;
            // Entries that share a package name overwrite each other here, so only the last one
            // can gain weight.
            itemsByPackage.put(item.resolveInfo.activityInfo.packageName, item);
        }
        // Newer records weigh more; each older one counts 5% less
        float factor = 0.95F;
        int weightCount = rankings.size();
        float weight = 1.0F;
        for (int i = weightCount - 1; i >= 0; i--) {
            ActivityUsageRecord record = (ActivityUsageRecord) rankings.get(i);
            WeightedResolveInfo item = (WeightedResolveInfo) itemsByPackage.get(record.activity.getPackageName());
            if (item != null) {
                item.weight += record.weight * weight;
                // The multiplier shrinks only on a match, so records for unknown packages cost no
                // decay; three matches give 1.0, 0.95, 0.9025.
                weight *= factor;
            }
        }
        Collections.sort(allApps);
    }
}
