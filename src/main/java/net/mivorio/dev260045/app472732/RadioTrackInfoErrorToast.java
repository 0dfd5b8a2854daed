/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; the 1 passed is
 * Toast.LENGTH_LONG.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

final class RadioTrackInfoErrorToast
    implements Runnable
{

    final Radio103536 radio;

    RadioTrackInfoErrorToast(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
