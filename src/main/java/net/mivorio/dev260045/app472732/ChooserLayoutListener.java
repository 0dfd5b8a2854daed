/*
 * Keeps the chooser popup in step with its view on each layout pass while it is showing: it is
 * dismissed once the view is no longer shown, or else shown again and the provider is told its
 * sub-UI is visible.
 */
package net.mivorio.dev260045.app472732;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener
{

    ChooserLayoutListener(ActivityChooserView activitychooserview)
    {
        view = activitychooserview;
    }

    public final void onGlobalLayout()
    {
        if(!view.isShowingPopup())
            return;
        if(!view.isShown())
        {
            view.getListPopupWindow().dismiss();
        } else
        {
            view.getListPopupWindow().show();
            if(view.provider != null)
                view.provider.subUiVisibilityChanged(true);
        }
    }

    final ActivityChooserView view;
}
