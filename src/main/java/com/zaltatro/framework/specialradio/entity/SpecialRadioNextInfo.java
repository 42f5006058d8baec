/*
 * Describes one step of a special radio stream: a token with a reserved companion, timestamp,
 * album audio id, user id, a token list and the track wrapper, plus an index, a final flag and an
 * optional nested queue. Only the first seven of these cross a Parcel, written and read in the
 * same order; index, final flag and queue are kept in memory only.
 */
package com.zaltatro.framework.specialradio.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.Queue;

public class SpecialRadioNextInfo implements Parcelable {
    public static final Parcelable.Creator<SpecialRadioNextInfo> CREATOR = new Parcelable.Creator<SpecialRadioNextInfo>() {
        @Override
        public SpecialRadioNextInfo createFromParcel(Parcel parcel) {
            return new SpecialRadioNextInfo(parcel);
        }

        @Override
        public SpecialRadioNextInfo[] newArray(int i) {
            return new SpecialRadioNextInfo[i];
        }
    };
    /**
     * Defaults to -1 for instances made with the no-arg constructor; the Parcel constructor
     * overwrites it.
     */
    private long albumAudioId = -1;
    private Queue<SpecialRadioNextInfo> mNextQueue;
    private int mOrder;
    private ArrayList<String> mTokenHashSet;
    private KGMusicWrapper mWrapper;
    private String radioToken;
    private String radioTokenReserved;
    private boolean streamFinal;
    private long timestamp;
    private long userId;

    public SpecialRadioNextInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the order in writeToParcel. mOrder, streamFinal and mNextQueue are not read, so
     * they keep 0, false and null.
     */
    protected SpecialRadioNextInfo(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.radioToken = parcel.readString();
        this.radioTokenReserved = parcel.readString();
        this.albumAudioId = parcel.readLong();
        this.userId = parcel.readLong();
        this.mTokenHashSet = parcel.createStringArrayList();
        this.mWrapper = (KGMusicWrapper) parcel.readParcelable(KGMusicWrapper.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.radioToken);
        parcel.writeString(this.radioTokenReserved);
        parcel.writeLong(this.albumAudioId);
        parcel.writeLong(this.userId);
        parcel.writeStringList(this.mTokenHashSet);
        parcel.writeParcelable(this.mWrapper, i);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public String getRadioToken() {
        return this.radioToken;
    }

    public void setRadioToken(String str) {
        this.radioToken = str;
    }

    public long getAlbumAudioId() {
        return this.albumAudioId;
    }

    public void setAlbumAudioId(long j) {
        this.albumAudioId = j;
    }

    public void setHashSet(ArrayList<String> arrayList) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        this.mTokenHashSet = arrayList;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long j) {
        this.userId = j;
    }

    public KGMusicWrapper getWrapper() {
        return this.mWrapper;
    }

    public void setWrapper(KGMusicWrapper kGMusicWrapper) {
        this.mWrapper = kGMusicWrapper;
    }

    public String getReserved() {
        // A null or empty reserved token comes back as an empty string, never null.
        return TextUtils.isEmpty(this.radioTokenReserved) ? "" : this.radioTokenReserved;
    }

    public void setReserved(String str) {
        this.radioTokenReserved = str;
    }

    public int getIndex() {
        return this.mOrder;
    }

    public void setIndex(int i) {
        this.mOrder = i;
    }

    public boolean isFinal() {
        return this.streamFinal;
    }

    public void setFinal(boolean z) {
        this.streamFinal = z;
    }

    public Queue<SpecialRadioNextInfo> getNextQueue() {
        return this.mNextQueue;
    }

    public void setNextQueue(Queue<SpecialRadioNextInfo> queue) {
        // Replaces the queue outright, unlike SpecialRadioEntity.setNextQueue, which appends.
        this.mNextQueue = queue;
    }

    @Override
    public String toString() {
        // Leaves out userId, index, final flag and queue.
        return "SpecialRadioNextInfo{timestamp=" + this.timestamp + ", radioToken='" + this.radioToken + "', albumAudioId=" + this.albumAudioId + ", reserved='" + this.radioTokenReserved + "', hashSet=" + this.mTokenHashSet + ", wrapper=" + this.mWrapper + '}';
    }
}
