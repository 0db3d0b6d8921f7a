/*
 * A parcelable SparseBooleanArray: writeToParcel writes the entry count and then each key with its
 * value as 1 or 0, and CREATOR reads the same sequence back in the same order.
 */
package com.obvara.android.obvara.widgets.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A SparseBooleanArray that can be kept in a Bundle.
 */
public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

    public static final Creator<SparseBooleanArrayParcelable> CREATOR = new Creator<SparseBooleanArrayParcelable>() {
        @Override
        public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
            SparseBooleanArrayParcelable array = new SparseBooleanArrayParcelable();
            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                // The key is read before the value, as they were written; any nonzero int reads as
                // true.
                array.put(source.readInt(), source.readInt() != 0);
            }
            return array;
        }

        @Override
        public SparseBooleanArrayParcelable[] newArray(int size) {
            return new SparseBooleanArrayParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        // Entries are written in index order, which is ascending key order for a
        // SparseBooleanArray.
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeInt(valueAt(i) ? 1 : 0);
        }
    }
}
