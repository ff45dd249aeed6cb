package app.behavior;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.t2_2;

import savedstate.ChainedSavedState;

/**
 * Fields are read and written in a fixed order with no names in the Parcel. The constructor and
 * writeToParcel must keep the same sequence, or every later field reads shifted bytes.
 */
public final class SavedState extends ChainedSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new t2_2(5);

    public boolean firstFlag;

    public boolean secondFlag;

    public int intValue;

    public float floatValue;

    public boolean thirdFlag;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Each boolean takes one byte. Any nonzero byte reads back as true.
        this.firstFlag = parcel.readByte() != 0;
        this.secondFlag = parcel.readByte() != 0;
        this.intValue = parcel.readInt();
        this.floatValue = parcel.readFloat();
        this.thirdFlag = parcel.readByte() != 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
        parcel.writeByte(this.firstFlag ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.secondFlag ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.intValue);
        parcel.writeFloat(this.floatValue);
        parcel.writeByte(this.thirdFlag ? (byte) 1 : (byte) 0);
    }
}
