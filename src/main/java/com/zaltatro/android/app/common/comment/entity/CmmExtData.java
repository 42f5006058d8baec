package com.zaltatro.android.app.common.comment.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data a comment request carries: the extdata text it sends (data), the text its signature
 * takes instead of the default (signatureExtra), and for a comment on a feed item the id of the
 * user it answers (taKid) and the item's content (dynamicContent).
 */
public class CmmExtData implements Parcelable {
    public String data;
    public String signatureExtra;
    public long taKid;
    public String dynamicContent;

    public CmmExtData() {
    }

    public CmmExtData(String data, String signatureExtra, long taKid) {
        this.data = data;
        this.signatureExtra = signatureExtra;
        this.taKid = taKid;
    }

    protected CmmExtData(Parcel in) {
        data = in.readString();
        signatureExtra = in.readString();
        taKid = in.readLong();
        dynamicContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(signatureExtra);
        dest.writeLong(taKid);
        dest.writeString(dynamicContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CmmExtData> CREATOR = new Creator<CmmExtData>() {
        @Override
        public CmmExtData createFromParcel(Parcel in) {
            return new CmmExtData(in);
        }

        @Override
        public CmmExtData[] newArray(int size) {
            return new CmmExtData[size];
        }
    };
}
