package com.zaltatro.common.network.netgate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A netgate host entry: a domain and the addresses (hosts) its requests may go to, and the pieces
 * such an entry is made of: the hosts a request may go to and the headers it carries there.
 */
public final class HostEntry {
    public final String domain;
    public final List<UrlHostEntity> addresses;

    public HostEntry(String domain, List<UrlHostEntity> addresses) {
        this.domain = domain;
        this.addresses = addresses;
    }

    /** One host a request may go to: its name, address, port and weight among its siblings. */
    public static class UrlHostEntity implements Parcelable {
        public String host;
        public String ip;
        public int port;
        public int weight;

        public UrlHostEntity(String host, int weight) {
            this.host = host;
            this.weight = weight;
        }

        protected UrlHostEntity(Parcel in) {
            host = in.readString();
            ip = in.readString();
            port = in.readInt();
            weight = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(host);
            dest.writeString(ip);
            dest.writeInt(port);
            dest.writeInt(weight);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UrlHostEntity> CREATOR = new Creator<UrlHostEntity>() {
            @Override
            public UrlHostEntity createFromParcel(Parcel in) {
                return new UrlHostEntity(in);
            }

            @Override
            public UrlHostEntity[] newArray(int size) {
                return new UrlHostEntity[size];
            }
        };
    }

    /** A header sent along to a host. */
    public static class HeaderParam {
        public final String name;
        public final String value;

        public HeaderParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
