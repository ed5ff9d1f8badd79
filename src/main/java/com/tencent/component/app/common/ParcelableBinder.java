/*
 * Wraps one IBinder so it can travel inside a Parcel: writeToParcel writes it as a strong binder,
 * and CREATOR reads it back into a new wrapper on the receiving side, where getBinder hands it
 * out.
 */
package com.tencent.component.app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one binder through a Parcel.
 */
public class ParcelableBinder implements Parcelable {

    private final IBinder mBinder;

    public ParcelableBinder(IBinder binder) {
        mBinder = binder;
    }

    public IBinder getBinder() {
        return mBinder;
    }

    @Override
    public int describeContents() {
        // No special contents are flagged, because the binder goes into the parcel as a binder
        // object and not as a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(mBinder);
    }

    public static final Creator<ParcelableBinder> CREATOR = new Creator<ParcelableBinder>() {
        @Override
        public ParcelableBinder createFromParcel(Parcel source) {
            return new ParcelableBinder(source.readStrongBinder());
        }

        @Override
        public ParcelableBinder[] newArray(int size) {
            return new ParcelableBinder[size];
        }
    };
}
