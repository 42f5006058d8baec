package com.zaltatro.framework.service.ipc.peripheral;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/** Carries a binder through an intent or a bundle to another process. */
public class BinderCarrier implements Parcelable {

    private final IBinder binder;

    public BinderCarrier(IBinder binder) {
        this.binder = binder;
    }

    protected BinderCarrier(Parcel in) {
        binder = in.readStrongBinder();
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BinderCarrier> CREATOR = new Creator<BinderCarrier>() {
        @Override
        public BinderCarrier createFromParcel(Parcel in) {
            return new BinderCarrier(in);
        }

        @Override
        public BinderCarrier[] newArray(int size) {
            return new BinderCarrier[size];
        }
    };
}
