/*
 * Describes a fee resource by id, name, path, mix id and an availability flag, and can be passed
 * between components as a Parcelable. Its key is derived from id and name through
 * FeeInfoUtils.buildKey and cached on first use. Expiry is never reported.
 */
package com.zaltatro.framework.musicfees.feesmgr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.musicfees.feesmgr.util.FeeInfoUtils;

public class FeesResource implements Parcelable, FeeResourceInfo {
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<FeesResource> CREATOR = new Parcelable.Creator<FeesResource>() {
        @Override
        public FeesResource createFromParcel(Parcel parcel) {
            return new FeesResource(parcel);
        }

        @Override
        public FeesResource[] newArray(int i) {
            return new FeesResource[i];
        }
    };
    private boolean available;
    /**
     * Not written to the Parcel; an unparcelled copy computes it again from id and name.
     */
    private String cachedKey;
    private long mixId;
    private String resourceId;
    private String resourceName;
    private String resourcePath;

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FeesResource() {
        this.available = false;
    }

    /**
     * Reads id, name, path, mix id and then availability as 1 or 0, mirroring writeToParcel.
     */
    protected FeesResource(Parcel parcel) {
        this.available = false;
        this.resourceId = parcel.readString();
        this.resourceName = parcel.readString();
        this.resourcePath = parcel.readString();
        this.mixId = parcel.readLong();
        this.available = parcel.readInt() == 1;
    }

    @Override
    public boolean isAvailable() {
        return this.available;
    }

    public void setAvailable(boolean z) {
        this.available = z;
    }

    public void setMixId(long j) {
        this.mixId = j;
    }

    @Override
    public String getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(String str) {
        this.resourceId = str;
    }

    @Override
    public String getResourceName() {
        return this.resourceName;
    }

    public void setResourceName(String str) {
        this.resourceName = str;
    }

    @Override
    public String getResourcePath() {
        return this.resourcePath;
    }

    public void setResourcePath(String str) {
        this.resourcePath = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.resourceId);
        parcel.writeString(this.resourceName);
        parcel.writeString(this.resourcePath);
        parcel.writeLong(this.mixId);
        parcel.writeInt(this.available ? 1 : 0);
    }

    @Override
    public String getKey() {
        // Computed once; setting resourceId or resourceName after the first call does not change
        // the returned key.
        if (this.cachedKey == null) {
            this.cachedKey = FeeInfoUtils.buildKey(this.resourceId, this.resourceName);
        }
        return this.cachedKey;
    }

    @Override
    public long getMixId() {
        return this.mixId;
    }
}
