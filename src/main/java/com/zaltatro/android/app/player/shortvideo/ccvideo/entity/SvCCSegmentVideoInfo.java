package com.zaltatro.android.app.player.shortvideo.ccvideo.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.player.shortvideo.cache.feed.SvVideoItem;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

/**
 * One segment of a CC video: the part of the song from s_time to e_time (seconds) that one video covers,
 * with the video's info once it has been fetched.
 */
public class SvCCSegmentVideoInfo extends SvVideoItem {
    public float s_time;
    public float e_time;
    public String slice_id;
    public int subtype;
    public int data_type;
    public String cover_image;
    public String chun_id;
    public String _exp;
    public SvCCVideoV7ProtocolEntity.DataBean.DirectorBean director;

    public int mThemeId;
    public boolean mIsAdUsed;
    public boolean mIsAlreadyFloor;
    public boolean mIsAdPlayed;
    public boolean mIsAdPlaying;

    private SvVideoInfoEntity.DataBean mCurPlayVideoInfo;
    private boolean mHevcDecode;

    /** A segment that plays the given ad, with the ad's video info when it has one. */
    public static SvCCSegmentVideoInfo from(SvCCVideoAdEntity ad) {
        SvCCSegmentVideoInfo info = new SvCCSegmentVideoInfo();
        info.video_id = ad.video_id;
        info.type = ad.type;
        info.line = ad.line;
        info.views = ad.views;
        info.s_time = ad.s_time;
        info.e_time = ad.e_time;
        info.slice_id = ad.slice_id;
        info.subtype = ad.subtype;
        info.data_type = ad.data_type;
        info.cover_image = ad.cover_image;
        info.chun_id = ad.chun_id;
        info._exp = ad._exp;
        info.director = ad.director;
        info.setCCSegVideoInfo(ad.getAdVideoInfo());
        return info;
    }

    public String getVideoId() {
        return video_id;
    }

    public float getS_time() {
        return s_time;
    }

    public float getE_time() {
        return e_time;
    }

    /** Length of the segment in milliseconds. */
    public long getSegmentDuration() {
        return (long) ((e_time - s_time) * 1000);
    }

    public String getSlice_id() {
        return slice_id;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getDataType() {
        return data_type;
    }

    public SvCCVideoV7ProtocolEntity.DataBean.DirectorBean getDirector() {
        return director;
    }

    public String get_exp() {
        return _exp;
    }

    public void set_exp(String exp) {
        _exp = exp;
    }

    public String getChunId() {
        return chun_id;
    }

    /** The segment's length in whole seconds: the slice time that a floor (stand-in) video must fill. */
    public int getFloorSliceTime() {
        return Math.round(e_time - s_time);
    }

    public boolean isAdPlayed() {
        return mIsAdPlayed;
    }

    /** This ad segment started playing. */
    public void startAdPlaying() {
        mIsAdPlaying = true;
    }

    /** This ad segment stopped playing: it counts as played. */
    public void setAdPlayed() {
        mIsAdPlaying = false;
        mIsAdPlayed = true;
    }

    public SvVideoInfoEntity.DataBean getCurPlayVideoInfo() {
        return mCurPlayVideoInfo;
    }

    public void setCCSegVideoInfo(SvVideoInfoEntity.DataBean info) {
        mCurPlayVideoInfo = info;
    }

    public void setHevcDecode(boolean hevcDecode) {
        mHevcDecode = hevcDecode;
    }

    /** A segment can play once its video info has come and is valid. */
    public boolean isValid() {
        return SvVideoInfoEntity.isValid(mCurPlayVideoInfo);
    }

    /** The address to play: the HEVC one when decoding HEVC and the video has one, else the H.264 one. */
    public String getUrl() {
        if (mCurPlayVideoInfo == null) {
            return null;
        }
        if (mHevcDecode && mCurPlayVideoInfo.isHevcSupport()) {
            return mCurPlayVideoInfo.hevc_url;
        }
        return mCurPlayVideoInfo.url;
    }

    /** The segment's own cover, else the video's. */
    public String getPlayCover() {
        if (!TextUtils.isEmpty(cover_image)) {
            return cover_image;
        }
        return mCurPlayVideoInfo != null ? mCurPlayVideoInfo.video_bss_img : null;
    }

    public int getVideoStatus() {
        return mCurPlayVideoInfo != null ? mCurPlayVideoInfo.video_status : 0;
    }

    /** Object's own hash, whatever a subclass makes of hashCode. */
    public int superHashCode() {
        return super.hashCode();
    }
}
