package com.zaltatro.framework.musicfees.vip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Posted when a VIP or pay page is to close. The type says why (4: the payment was left
 * unfinished, 1: it is done), and pageId names the activity that asked (its hashCode), -1 for
 * any. A VIP jump can carry one to post when its page closes.
 */
public class VipPageCloseEvent implements Parcelable {
    public static final Creator<VipPageCloseEvent> CREATOR = new Creator<VipPageCloseEvent>() {
        @Override
        public VipPageCloseEvent createFromParcel(Parcel source) {
            return new VipPageCloseEvent(source.readInt(), source.readInt());
        }

        @Override
        public VipPageCloseEvent[] newArray(int size) {
            return new VipPageCloseEvent[size];
        }
    };

    private final int type;
    private final int pageId;

    public VipPageCloseEvent(int type, int pageId) {
        this.type = type;
        this.pageId = pageId;
    }

    public int getType() {
        return type;
    }

    /** The pay pages read the type as the status of their payment. */
    public int getStatus() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(pageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
