/*
 * Parcelable description of one share target: icon resource, name, type, tip, list position and an
 * optional ShareParams. writeToParcel writes name, icon, type and tip, then an int flag of 1 or 0
 * telling whether ShareParams follows, then position. The Parcel constructor reads in exactly that
 * order. Label, bitmap, marked and subtitle are not written, so a parcelled copy has them at their
 * defaults.
 */
package com.zaltatro.common.share.ui;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.sharev2.model.ShareParams;

public class ShareItem implements Parcelable {
    public static final Parcelable.Creator<ShareItem> CREATOR = new Parcelable.Creator<ShareItem>() {

        @Override
        public ShareItem createFromParcel(Parcel source) {
            return new ShareItem(source);
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }

    };

    private String label;
    private Bitmap bitmap;
    private String name;
    private int iconRes;//icon的res id
    private int type;
    private boolean marked;
    private String tip;
    private String subtitle = "";
    private int position;
    /**
     * The public constructor fills it from ShareParams.create(); it is null after unparcelling
     * when the flag read was 0.
     */
    public final ShareParams shareParams;

    public ShareItem(int iconRes, String name, int type) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
        shareParams = ShareParams.create();
    }

    protected ShareItem(Parcel source) {
        name = source.readString();
        iconRes = source.readInt();
        type = source.readInt();
        tip = source.readString();
        // Reading must mirror writeToParcel field for field; a change of order in either shifts
        // every later value.
        if (source.readInt() == 1) {
            shareParams = source.readParcelable(ShareParams.class.getClassLoader());
        } else {
            shareParams = null;
        }
        position = source.readInt();
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns iconRes
     *
     * @return icon的res id
     */
    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public boolean isMarked() {
        return marked;
    }

    public String getTip() {
        return tip;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(iconRes);
        dest.writeInt(type);
        dest.writeString(tip);
        // The presence flag lets the reader skip readParcelable when no ShareParams was written.
        if (shareParams != null) {
            dest.writeInt(1);
            dest.writeParcelable(shareParams, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
