/*
 * Carries one video entry's ids, song fields and cover list between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: mixId, lvidstr, firstVideoId, songhash, singer, songName, then covers. Reordering or
 * adding a field on one side without the other corrupts every field read after it.
 */
package com.zaltatro.android.app.msgchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

public class CCVideoInfo implements Parcelable, PtcBaseEntity {
    public String mixId;
    public String lvidstr;
    public List<String> covers;
    public String singer;
    public String firstVideoId;
    public String songName;
    public String songhash;

    /**
     * The raw covers list is stored by reference, so later changes the caller makes to that list
     * show through this object.
     */
    public CCVideoInfo(String mixId, String lvidstr, String firstVideoId, String songhash, String singer, String songName, List covers) {
        this.mixId = mixId;
        this.lvidstr = lvidstr;
        this.firstVideoId = firstVideoId;
        this.songhash = songhash;
        this.singer = singer;
        this.songName = songName;
        this.covers = covers;
    }

    protected CCVideoInfo(Parcel in) {
        this.mixId = in.readString();
        this.lvidstr = in.readString();
        this.firstVideoId = in.readString();
        this.songhash = in.readString();
        this.singer = in.readString();
        this.songName = in.readString();
        // Reads back the list written by writeStringList, as a new ArrayList.
        this.covers = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.mixId);
        out.writeString(this.lvidstr);
        out.writeString(this.firstVideoId);
        out.writeString(this.songhash);
        out.writeString(this.singer);
        out.writeString(this.songName);
        out.writeStringList(this.covers);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The framework finds this static field to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<CCVideoInfo> CREATOR = new Creator<CCVideoInfo>() {
        @Override
        public CCVideoInfo createFromParcel(Parcel source) {
            return new CCVideoInfo(source);
        }

        @Override
        public CCVideoInfo[] newArray(int size) {
            return new CCVideoInfo[size];
        }
    };
    
}
