/*
 * A Parcelable record that carries three flags, an int and a float alongside the parent's saved
 * state. The parcel constructor and writeToParcel must keep the same field order.
 */
package app.behavior;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class SavedState extends AbsSavedState {
    /**
     * Both creator paths go through the parcel constructor; the path without a class loader passes
     * null.
     */
    public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
                    return new SavedState(parcel, classLoader);
                }

                @Override
                public SavedState createFromParcel(Parcel parcel) {
                    return new SavedState(parcel, null);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

    public boolean firstFlag;

    public boolean secondFlag;

    public int intValue;

    public float floatValue;

    public boolean thirdFlag;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Fields are read in the order writeToParcel writes them (byte, byte, int, float, byte),
        // so reordering one side misreads every later field.
        this.firstFlag = parcel.readByte() != 0;
        this.secondFlag = parcel.readByte() != 0;
        this.intValue = parcel.readInt();
        this.floatValue = parcel.readFloat();
        this.thirdFlag = parcel.readByte() != 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Each boolean takes one byte, 1 for true and 0 for false; reading treats any nonzero byte
        // as true.
        parcel.writeByte(this.firstFlag ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.secondFlag ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.intValue);
        parcel.writeFloat(this.floatValue);
        parcel.writeByte(this.thirdFlag ? (byte) 1 : (byte) 0);
    }
}
