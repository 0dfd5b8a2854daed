/*
 * Serves as a Parcelable.Creator. createFromParcel goes through the two-argument constructor with
 * a zero byte, and newArray returns an array of nulls of the requested size.
 */
package net.mivorio.dev260045.app472732;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a SlidingPanel$SavedState from a parcel, through its package-private constructor. */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
