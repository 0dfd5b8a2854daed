/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast. The duration 1
 * is Toast.LENGTH_LONG. It must run on the UI thread.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Radio103613 activity;

    TrackInfoErrorRunnable4(final Radio103613 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
