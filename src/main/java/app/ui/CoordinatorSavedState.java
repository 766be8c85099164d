/*
 * Parcelable saved state that stores a sparse map of child states next to the state its superclass
 * writes. writeToParcel emits a count, an int array of keys and a Parcelable array of values in
 * that order. The parcel constructor reads them back in the same order, so both sides must change
 * together.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import common.SavedStateCreator;

public final class CoordinatorSavedState extends U.b_2 {
    public static final Parcelable.Creator<CoordinatorSavedState> CREATOR = new SavedStateCreator(1);
    public SparseArray childStates;

    public CoordinatorSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public CoordinatorSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // The read order mirrors writeToParcel: count, then keys, then values loaded with the
        // given class loader.
        int readInt = parcel.readInt();
        int[] iArr = new int[readInt];
        parcel.readIntArray(iArr);
        Parcelable[] readParcelableArray = parcel.readParcelableArray(classLoader);
        this.childStates = new SparseArray(readInt);
        for (int i2 = 0; i2 < readInt; i2++) {
            // append stays cheap here because SparseArray.keyAt yields ascending keys, so the
            // written keys arrive already sorted.
            this.childStates.append(iArr[i2], readParcelableArray[i2]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        SparseArray sparseArray = this.childStates;
        int i2 = 0;
        // A null childStates is written as count 0, so it is read back as an empty SparseArray
        // rather than null.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] iArr = new int[size];
        Parcelable[] parcelableArr = new Parcelable[size];
        while (i2 < size) {
            iArr[i2] = this.childStates.keyAt(i2);
            parcelableArr[i2] = (Parcelable) this.childStates.valueAt(i2);
            i2++;
        }
        parcel.writeIntArray(iArr);
        parcel.writeParcelableArray(parcelableArr, i);
    }
}
