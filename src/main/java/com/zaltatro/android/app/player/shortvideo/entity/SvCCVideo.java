package com.zaltatro.android.app.player.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A CC video of one song: its segments in song order, each playing from s_time to e_time of the song.
 */
public class SvCCVideo implements Parcelable {
    public long mixId;
    public int mThemeId;
    public List<SvCCSegmentVideoInfo> mVideoInfos = new ArrayList<>();
    /** Ads have been placed into the segments. */
    public boolean isAdBound;
    public boolean mHasRebuildAd;

    public static final Creator<SvCCVideo> CREATOR = new Creator<SvCCVideo>() {
        @Override
        @SuppressWarnings("unchecked")
        public SvCCVideo createFromParcel(Parcel in) {
            SvCCVideo video = new SvCCVideo();
            video.mixId = in.readLong();
            video.mThemeId = in.readInt();
            video.isAdBound = in.readInt() != 0;
            video.mHasRebuildAd = in.readInt() != 0;
            video.setVideoInfos((List<SvCCSegmentVideoInfo>) in.readSerializable());
            return video;
        }

        @Override
        public SvCCVideo[] newArray(int size) {
            return new SvCCVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mixId);
        dest.writeInt(mThemeId);
        dest.writeInt(isAdBound ? 1 : 0);
        dest.writeInt(mHasRebuildAd ? 1 : 0);
        dest.writeSerializable((Serializable) new ArrayList<>(mVideoInfos));
    }

    /** Hands each segment the info bean of its video, where one came. */
    public static void append(List<SvCCSegmentVideoInfo> segments, List<SvVideoInfoEntity.DataBean> beans) {
        if (segments == null || beans == null) {
            return;
        }
        for (SvCCSegmentVideoInfo segment : segments) {
            if (segment == null) {
                continue;
            }
            for (SvVideoInfoEntity.DataBean bean : beans) {
                if (bean != null && TextUtils.equals(bean.video_id, segment.getVideo_id())) {
                    segment.setCCSegVideoInfo(bean);
                    break;
                }
            }
        }
    }

    /**
     * The index of the segment that plays at timeMs of the song; before the first segment 0 when
     * clampStart, after the last the last index when clampEnd, else -1.
     */
    public static int findIndex(SvCCVideo video, long timeMs, boolean clampStart, boolean clampEnd) {
        if (video == null || video.mVideoInfos == null || video.mVideoInfos.isEmpty()) {
            return -1;
        }
        List<SvCCSegmentVideoInfo> list = video.mVideoInfos;
        for (int i = 0; i < list.size(); i++) {
            SvCCSegmentVideoInfo info = list.get(i);
            if (info != null && timeMs >= info.getS_time() * 1000 && timeMs < info.getE_time() * 1000) {
                return i;
            }
        }
        SvCCSegmentVideoInfo first = list.get(0);
        if (clampStart && (first == null || timeMs < first.getS_time() * 1000)) {
            return 0;
        }
        SvCCSegmentVideoInfo last = list.get(list.size() - 1);
        if (clampEnd && (last == null || timeMs >= last.getE_time() * 1000)) {
            return list.size() - 1;
        }
        return -1;
    }

    /** The index of the segment whose time span holds timeS (seconds), -1 when none does. */
    public static int queSearchFilterAd(SvCCVideo video, float timeS) {
        if (video == null || video.mVideoInfos == null) {
            return -1;
        }
        for (int i = 0; i < video.mVideoInfos.size(); i++) {
            SvCCSegmentVideoInfo info = video.mVideoInfos.get(i);
            if (info != null && timeS >= info.getS_time() && timeS < info.getE_time()) {
                return i;
            }
        }
        return -1;
    }

    public void setVideoInfos(List<SvCCSegmentVideoInfo> videoInfos) {
        mVideoInfos = videoInfos != null ? videoInfos : new ArrayList<SvCCSegmentVideoInfo>();
    }

    public List<SvCCSegmentVideoInfo> getSegVideoList() {
        return mVideoInfos;
    }

    public int getSize() {
        return mVideoInfos != null ? mVideoInfos.size() : 0;
    }

    public SvCCSegmentVideoInfo getSegVideoInfo(int index) {
        if (mVideoInfos == null || index < 0 || index >= mVideoInfos.size()) {
            return null;
        }
        return mVideoInfos.get(index);
    }

    public boolean isSegVideoInfoValid(int index) {
        SvCCSegmentVideoInfo info = getSegVideoInfo(index);
        return info != null && info.isValid();
    }

    public void addSegVideoInfo(int index, SvCCSegmentVideoInfo info) {
        if (mVideoInfos != null && index >= 0 && index <= mVideoInfos.size()) {
            mVideoInfos.add(index, info);
        }
    }

    public String getPlayCover(int index) {
        SvCCSegmentVideoInfo info = getSegVideoInfo(index);
        return info != null ? info.getPlayCover() : null;
    }

    /** {segment index, position in that segment in ms} for the song's position timeMs; {-1, 0} without segments. */
    public int[] getIndexAndPos(long timeMs) {
        int index = findIndex(this, timeMs, true, true);
        SvCCSegmentVideoInfo info = getSegVideoInfo(index);
        if (info == null) {
            return new int[]{-1, 0};
        }
        int pos = (int) Math.max(0, timeMs - (long) (info.getS_time() * 1000));
        return new int[]{index, (int) Math.min(pos, info.getSegmentDuration())};
    }

    /** Drops the segments, so that lookups return null until new ones are set. */
    public void clean() {
        if (mVideoInfos != null) {
            mVideoInfos.clear();
        }
        isAdBound = false;
        mHasRebuildAd = false;
    }
}
