/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a long toast, duration 1
 * being Toast.LENGTH_LONG.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class ShowTrackInfoErrorTask
implements Runnable
{

    ShowTrackInfoErrorTask(Radio103621 radio103621)
    {
        radio = radio103621;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio103621 radio;
}
