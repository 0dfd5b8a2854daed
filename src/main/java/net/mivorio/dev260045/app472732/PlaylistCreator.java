/*
 * Parcelable creator that rebuilds a Playlist from a Parcel and allocates Playlist arrays of the
 * requested size.
 */
package net.mivorio.dev260045.app472732;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel in) {
        return new Playlist(in, (byte) 0);
    }

    public Object[] newArray(int size) {
        return new Playlist[size];
    }
}
