/*
 * An immutable record of one network-quality sample: a domain plus ten values such as state,
 * delay, server and client addresses and a version. It is built through create, which refuses an
 * empty domain, or from a Parcel. toMap turns the fields into a key/value map for reporting.
 * writeToParcel and the Parcel constructor handle the fields after the base class's own data, and
 * both must use the same fixed order.
 */
package com.zaltatro.svapm.core.apm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @info apm网络质量上报的数据bean
 */

public class NetQualityData extends AbsNetQualityData {

    private String domain;
    private int state;
    private long delay;
    private int serid;
    private String serip;
    private long acttime;
    private String clientip;
    private int os;
    private int ver;
    private String para;
    private int fs;

    /**
     * Returns null instead of an object when domain is null or empty, per TextUtils.isEmpty, so
     * callers must check the result; no other argument is checked.
     */
    public static NetQualityData create(String domain, int state, long delay, int serid, String serip, long acttime,
                                 int fs, String para, String clientip, int os, int ver) {
        return !TextUtils.isEmpty(domain) ? new NetQualityData
                (domain, state, delay, serid, serip, acttime, fs, para, clientip, os, ver) : null;
    }

    private NetQualityData(String domain, int state, long delay, int serid, String serip, long acttime,
                           int fs, String para, String clientip, int os, int ver) {
        // Every instance passes this same fixed code to the base class.
        super(80025);
        this.domain = domain;
        this.state = state;
        this.delay = delay;
        this.serid = serid;
        this.serip = serip;
        this.acttime = acttime;
        this.fs = fs;
        this.para = para;
        this.clientip = clientip;
        this.os = os;
        this.ver = ver;
    }

    public int getFs() {
        return fs;
    }

    public String getPara() {
        return para;
    }

    public String getDomain() {
        return domain;
    }

    public int getState() {
        return state;
    }

    public long getDelay() {
        return delay;
    }

    public int getSerid() {
        return serid;
    }

    public String getSerip() {
        return serip;
    }

    public long getActTime() {
        return acttime;
    }

    public String getClientIp() {
        return clientip;
    }

    public int getOs() {
        return os;
    }

    public int getVer() {
        return ver;
    }

    @Override
    public Map<String, Object> toMap() {
        // Map keys are the lowercase field names; ints and longs are boxed, and null strings stay
        // null in the map.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("domain", getDomain());
        map.put("state", getState());
        map.put("delay", getDelay());
        map.put("serid", getSerid());
        map.put("serip", getSerip());
        map.put("os", getOs());
        map.put("acttime", getActTime());
        map.put("clientip", getClientIp());
        map.put("ver", getVer());
        map.put("para", getPara());
        map.put("fs", getFs());
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base data goes first, then the fields in exactly the order the Parcel constructor reads
        // them. Moving one write without the matching read shifts every later value.
        super.writeToParcel(dest, flags);
        dest.writeString(domain);
        dest.writeInt(state);
        dest.writeLong(delay);
        dest.writeInt(serid);
        dest.writeString(serip);
        dest.writeLong(acttime);
        dest.writeInt(fs);
        dest.writeString(para);
        dest.writeString(clientip);
        dest.writeInt(os);
        dest.writeInt(ver);
    }

    public static final Parcelable.Creator<NetQualityData> CREATOR = new Parcelable.Creator<NetQualityData>() {
        @Override
        public NetQualityData createFromParcel(Parcel source) {
            // Builds a NetQualityData directly, so the parcel must hold data written by this
            // class's writeToParcel.
            return new NetQualityData(source);
        }

        @Override
        public NetQualityData[] newArray(int size) {
            return new NetQualityData[size];
        }
    };

    protected NetQualityData(Parcel in) {
        // super(in) consumes the base class's fields, so the reads below start at domain.
        super(in);
        domain = in.readString();
        state = in.readInt();
        delay = in.readLong();
        serid = in.readInt();
        serip = in.readString();
        acttime = in.readLong();
        fs = in.readInt();
        para = in.readString();
        clientip = in.readString();
        os = in.readInt();
        ver = in.readInt();
    }

}
