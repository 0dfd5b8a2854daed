/*
 * Removes dialog 3 from the Radio103634 and shows a toast with the unable_to_get_track_info
 * message; pendingTrackItem and infoTask stay unchanged.
 */
package net.mivorio.dev260045.app472732;

import android.widget.Toast;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103634

final class TrackInfoErrorRunnable5
    implements Runnable
{

    TrackInfoErrorRunnable5(Radio103634 radio103634)
    {
        radio = radio103634;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio103634 radio;
}
