/*
 * Holds three strings, url, hash and encrypted_hash, as a Parcelable with value equality. equals
 * and hashCode both compare all three fields null-safely, so instances with the same strings are
 * equal and hash alike.
 */
package com.zaltatro.android.app.miniapp.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class JsSdkEntity implements Parcelable, INoProguard {

    private String hash;
    private String encrypted_hash;
    private String url;

    public JsSdkEntity() {
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getEncrypted_hash() {
        return encrypted_hash;
    }

    public void setEncrypted_hash(String encrypted_hash) {
        this.encrypted_hash = encrypted_hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "JsSdkEntity{" +
                "hash='" + hash + '\'' +
                ", encrypted_hash='" + encrypted_hash + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsSdkEntity that = (JsSdkEntity) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (hash != null ? !hash.equals(that.hash) : that.hash != null) return false;
        return encrypted_hash != null ? encrypted_hash.equals(that.encrypted_hash) : that.encrypted_hash == null;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (hash != null ? hash.hashCode() : 0);
        result = 31 * result + (encrypted_hash != null ? encrypted_hash.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.hash);
        dest.writeString(this.encrypted_hash);
    }

    /**
     * Reads in writeToParcel's order; swapping two reads would silently swap the fields.
     */
    protected JsSdkEntity(Parcel in) {
        this.url = in.readString();
        this.hash = in.readString();
        this.encrypted_hash = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<JsSdkEntity> CREATOR = new Parcelable.Creator<JsSdkEntity>() {
        @Override
        public JsSdkEntity createFromParcel(Parcel source) {
            return new JsSdkEntity(source);
        }

        @Override
        public JsSdkEntity[] newArray(int size) {
            return new JsSdkEntity[size];
        }
    };
}
