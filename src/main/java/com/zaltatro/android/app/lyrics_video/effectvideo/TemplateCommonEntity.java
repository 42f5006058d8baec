/*
 * Carries the state of a lyric-video template between screens as a Parcelable: the chosen time
 * range in milliseconds, the video config, the lyric data, the selected position and the material
 * list. The parcel constructor must read fields in exactly the order writeToParcel writes them:
 * two longs, an int, two parcelables, then a typed list.
 */
package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.lyrics_video.LyricsVideoConfig;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.framework.lyric.LyricData;

import java.util.List;

public class TemplateCommonEntity implements Parcelable {
    long startTimeMs;
    long endTimeMs;
    LyricsVideoConfig lyricsVideoConfig;
    LyricData lyricData;
    int selectedPosition;
    List<LyricsVideoProtocol.MaterialInfo> materialInfoList;

    public TemplateCommonEntity() {
    }

    /**
     * Reads in the same order as writeToParcel; reordering either side alone would misread every
     * field that follows.
     */
    protected TemplateCommonEntity(Parcel in) {
        startTimeMs = in.readLong();
        endTimeMs = in.readLong();
        selectedPosition = in.readInt();
        // The declared types' class loaders are passed so nested Parcelables can be found when
        // unparceling.
        lyricsVideoConfig = in.readParcelable(LyricsVideoConfig.class.getClassLoader());
        lyricData = in.readParcelable(LyricData.class.getClassLoader());
        // createTypedArrayList rebuilds the list through MaterialInfo.CREATOR; a null list written
        // by writeTypedList comes back as null.
        materialInfoList = in.createTypedArrayList(LyricsVideoProtocol.MaterialInfo.CREATOR);
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public LyricsVideoConfig getLyricsVideoConfig() {
        return lyricsVideoConfig;
    }

    public void setLyricsVideoConfig(LyricsVideoConfig lyricsVideoConfig) {
        this.lyricsVideoConfig = lyricsVideoConfig;
    }

    public List<LyricsVideoProtocol.MaterialInfo> getMaterialInfoList() {
        return materialInfoList;
    }

    public void setMaterialInfoList(List<LyricsVideoProtocol.MaterialInfo> materialInfoList) {
        this.materialInfoList = materialInfoList;
    }

    @Override
    public String toString() {
        return "TemplateCommonEntity{" +
                "startTimeMS=" + startTimeMs +
                ", endTimeMS=" + endTimeMs +
                ", lyricsVideoConfig=" + lyricsVideoConfig +
                ", lyricData=" + lyricData +
                ", selectedPosition=" + selectedPosition +
                ", materialInfoList=" + materialInfoList +
                '}';
    }


    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; it delegates
     * to the protected parcel constructor.
     */
    public static final Creator<TemplateCommonEntity> CREATOR = new Creator<TemplateCommonEntity>() {
        @Override
        public TemplateCommonEntity createFromParcel(Parcel in) {
            return new TemplateCommonEntity(in);
        }

        @Override
        public TemplateCommonEntity[] newArray(int size) {
            return new TemplateCommonEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTimeMs);
        dest.writeLong(endTimeMs);
        dest.writeInt(selectedPosition);
        dest.writeParcelable(lyricsVideoConfig, flags);
        dest.writeParcelable(lyricData, flags);
        // writeTypedList writes each MaterialInfo through its own writeToParcel, which pairs with
        // createTypedArrayList on read.
        dest.writeTypedList(materialInfoList);
    }
}
