/*
 * Forwards data-set events to the chooser view's b member: onChanged calls its
 * notifyDataSetChanged and onInvalidated calls its notifyDataSetInvalidated. In both cases the
 * DataSetObserver superclass handler runs first.
 */
package net.mivorio.dev260045.app472732;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserObserver(final ActivityChooserView activityChooserView) {
        super();
        this.view = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.view.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.view.b.notifyDataSetInvalidated();
    }
}
