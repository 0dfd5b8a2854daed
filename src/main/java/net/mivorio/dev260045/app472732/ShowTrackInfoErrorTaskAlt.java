/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a long toast, duration 1
 * being Toast.LENGTH_LONG.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class ShowTrackInfoErrorTaskAlt
implements Runnable
{

    ShowTrackInfoErrorTaskAlt(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio103625 radio;
}
