/*
 * Immutable snapshot of asset id, version, revision and user id. It is used as the EventBus event
 * and can be parcelled. writeToParcel writes version, revision, userId and assetId, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.zaltatro.android.app.asset;

import android.os.Parcel;
import android.os.Parcelable;

public class CachedAsset implements Parcelable {
    private int version;
    private int revision;
    private long userId;
    private int assetId;

    protected CachedAsset(Parcel in) {
        version = in.readInt();
        revision = in.readInt();
        userId = in.readLong();
        assetId = in.readInt();
    }

    /**
     * Argument order puts assetId first, unlike the field and parcel order, so callers must pass
     * assetId, version, revision, userId.
     */
    public CachedAsset(int assetId, int version, int revision, long userId) {
        this.version = version;
        this.revision = revision;
        this.userId = userId;
        this.assetId = assetId;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<CachedAsset> CREATOR = new Creator<CachedAsset>() {
        @Override
        public CachedAsset createFromParcel(Parcel in) {
            return new CachedAsset(in);
        }

        @Override
        public CachedAsset[] newArray(int size) {
            return new CachedAsset[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(revision);
        dest.writeLong(userId);
        dest.writeInt(assetId);
    }

    public int getAssetId() {
        return assetId;
    }

    public int getVersion() {
        return version;
    }

    public int getRevision() {
        return revision;
    }

    public long getUserId() {
        return userId;
    }
}
