/*
 * Saved view state that adds a single int to the base View state, written to and read back from a
 * Parcel.
 */
package net.mivorio.dev260045.app472732;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
  public static final Parcelable.Creator CREATOR;
  int savedValue;
  
  static {
	  CREATOR = new SavedStateCreator();
  }
  
  private SlidingPanel$SavedState(Parcel paramParcel) {
    super(paramParcel);
    // Read after the superclass state, matching writeToParcel, which writes this int last.
    this.savedValue = paramParcel.readInt();
  }

  // Lets the creator reach the private constructor.
  SlidingPanel$SavedState(Parcel paramParcel, byte unused) {
    this(paramParcel);
  }
  
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt) {
    super.writeToParcel(paramParcel, paramInt);
    paramParcel.writeInt(this.savedValue);
  }
}
