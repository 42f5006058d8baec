/*
 * One about-page entry, made of a title plus lines of content, carried across a Parcel by writing
 * the title and then the string array.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.allinone.base.famp.core.NoProguard;

import java.util.Arrays;

/**
 * 小程序关于信息子条目
 */

public class MPAboutItem implements Parcelable, NoProguard {

    public MPAboutItem() {}

    public MPAboutItem(Parcel in) {
        this.readFromParcel(in);
    }

    // 从序列化的变量中还原
    public void readFromParcel(Parcel in) {
        this.title = in.readString();
        // createStringArray mirrors writeStringArray, so a null content array is read back as null
        // and an empty one as empty.
        this.content = in.createStringArray();
    }

    @Override public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order readFromParcel expects: title first, then content.
        dest.writeString(this.title);
        dest.writeStringArray(this.content);
    }

    public static final Creator<MPAboutItem> CREATOR = new Creator<MPAboutItem>() {
        @Override
        public MPAboutItem createFromParcel(Parcel source) {
            return new MPAboutItem(source);
        }

        @Override
        public MPAboutItem[] newArray(int size) {
            return new MPAboutItem[size];
        }
    };

    private String title;
    private String[] content;

    @Override
    public String toString() {
        return "MPAboutItem{" +
                "title='" + title + '\'' +
                ", content=" + Arrays.toString(content) +
                '}';
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the held array itself, so a caller changing its elements changes this entry.
     */
    public String[] getContent() {
        return content;
    }
}
