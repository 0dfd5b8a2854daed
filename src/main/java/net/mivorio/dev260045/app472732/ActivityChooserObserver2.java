/*
 * Forwards data-set change notifications to its ActivityChooserView: after the base handling, each
 * onChanged passes the view to ActivityChooserView.access$2800.
 */
package net.mivorio.dev260045.app472732;

import android.database.DataSetObserver;

final class ActivityChooserObserver2 extends DataSetObserver
{

    ActivityChooserObserver2(ActivityChooserView activitychooserview)
    {
        chooserView = activitychooserview;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.access$2800(chooserView);
    }

    final ActivityChooserView chooserView;
}
