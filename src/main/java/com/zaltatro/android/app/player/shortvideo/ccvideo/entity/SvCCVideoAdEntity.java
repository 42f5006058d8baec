package com.zaltatro.android.app.player.shortvideo.ccvideo.entity;

import com.zaltatro.android.app.player.shortvideo.ccvideo.Callback;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

import java.util.Iterator;
import java.util.List;

/**
 * An ad video placed into a CC video at s_time; startAt is its start time, -1 when it has none.
 */
public class SvCCVideoAdEntity extends SvCCSegmentVideoInfo {
    public int id;
    public long startAt = -1;
    private SvVideoInfoEntity.DataBean adVideoInfo;
    private boolean canShowToday;
    private boolean notHitLimit;

    public int getId() {
        return id;
    }

    public long getStartAt() {
        return startAt;
    }

    public SvVideoInfoEntity.DataBean getAdVideoInfo() {
        return adVideoInfo;
    }

    public void setAdVideoInfo(SvVideoInfoEntity.DataBean adVideoInfo) {
        this.adVideoInfo = adVideoInfo;
    }

    /** Whether the daily limit still lets this ad show today (an ad with a start time always may). */
    public boolean isCanShowToday() {
        return canShowToday;
    }

    public void setCanShowToday(boolean canShowToday) {
        this.canShowToday = canShowToday;
    }

    /** Whether this ad is clear of its play-count limit. */
    public boolean isNotHitLimit() {
        return notHitLimit;
    }

    public void setNotHitLimit(boolean notHitLimit) {
        this.notHitLimit = notHitLimit;
    }

    /**
     * Looks for the ad of the given video in the list; when it is there, the callback gets the
     * list's iterator standing on it (so the caller may remove it). A null list finds nothing.
     */
    public static void contains(List<SvCCVideoAdEntity> ads, String videoId,
                                Callback<Iterator<SvCCVideoAdEntity>> callback) {
        if (ads == null || videoId == null) {
            return;
        }
        Iterator<SvCCVideoAdEntity> iterator = ads.iterator();
        while (iterator.hasNext()) {
            SvCCVideoAdEntity ad = iterator.next();
            if (ad != null && videoId.equals(ad.video_id)) {
                if (callback != null) {
                    callback.onResult(iterator);
                }
                return;
            }
        }
    }

    /** Gives each ad the fetched video info of its own video id; ads with no match keep theirs. */
    public static void match(List<SvCCVideoAdEntity> ads, List<SvVideoInfoEntity.DataBean> infos) {
        if (ads == null || infos == null) {
            return;
        }
        for (SvCCVideoAdEntity ad : ads) {
            if (ad == null || ad.video_id == null) {
                continue;
            }
            for (SvVideoInfoEntity.DataBean info : infos) {
                if (info != null && ad.video_id.equals(info.video_id)) {
                    ad.setAdVideoInfo(info);
                    break;
                }
            }
        }
    }
}
