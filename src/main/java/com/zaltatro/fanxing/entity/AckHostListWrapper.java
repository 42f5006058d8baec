/*
 * Carries a list of host entries across a Parcel. The list constructor keeps the caller's list as
 * given. Unparcelling always builds a fresh ArrayList, filled in written order through the element
 * CREATOR.
 */
package com.zaltatro.fanxing.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.network.netgate.HostEntry;

import java.util.ArrayList;
import java.util.List;

public class AckHostListWrapper implements Parcelable {
    /**
     * Rebuilds a wrapper through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AckHostListWrapper> CREATOR = new Parcelable.Creator<AckHostListWrapper>() {
        @Override
        public AckHostListWrapper createFromParcel(Parcel source) {
            return new AckHostListWrapper(source);
        }

        @Override
        public AckHostListWrapper[] newArray(int size) {
            return new AckHostListWrapper[size];
        }
    };

    /** 终端主机列表 */
    private List<HostEntry.UrlHostEntity> hosts;

    public AckHostListWrapper(List<HostEntry.UrlHostEntity> hosts) {
        this.hosts = hosts;
    }

    public List<HostEntry.UrlHostEntity> getHosts() {
        return hosts;
    }

    protected AckHostListWrapper(Parcel in) {
        ArrayList<HostEntry.UrlHostEntity> hosts = new ArrayList<>();
        // This must mirror writeTypedList in writeToParcel: a count, then each element. A null
        // hosts list comes back as an empty list, not null.
        in.readTypedList(hosts, HostEntry.UrlHostEntity.CREATOR);
        this.hosts = hosts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written with its own writeToParcel, so HostEntry.UrlHostEntity decides
        // the per-host layout.
        dest.writeTypedList(this.hosts);
    }
}
