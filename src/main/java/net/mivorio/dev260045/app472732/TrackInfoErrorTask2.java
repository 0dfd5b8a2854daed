/*
 * Closes dialog 3 for Radio103617 and shows the unable_to_get_track_info string as a long toast.
 * Both calls need the UI thread.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    final Radio103617 activity;

    TrackInfoErrorTask2(final Radio103617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
