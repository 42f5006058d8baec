package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.ShortVideoListHolder;
import com.zaltatro.common.userCenter.VideoListResult;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;

/**
 * The short-video row of a singer's page: the published videos, the user's unpublished draft
 * (shown as one more cell, or none) and who hears the taps on the videos.
 */
public class SingerVideoSectionItem extends SingerItem {

    /** The row type of the singer detail list that shows the short videos. */
    public static final int TYPE = 21;

    private VideoListResult videoResult;
    private ShortVideoItemEntity draft;
    private ShortVideoListHolder.VideoClickListener listener;

    @Override
    public int getType() {
        return TYPE;
    }

    public VideoListResult getVideoResult() {
        return videoResult;
    }

    public void setVideoResult(VideoListResult videoResult) {
        this.videoResult = videoResult;
    }

    public ShortVideoItemEntity getDraft() {
        return draft;
    }

    public void setDraft(ShortVideoItemEntity draft) {
        this.draft = draft;
    }

    /** The draft cell's entry, or null without a draft. */
    public ShortVideoItemEntity getShortVideoEntity() {
        return draft;
    }

    public ShortVideoListHolder.VideoClickListener getListener() {
        return listener;
    }

    public void setOnVideoClickListener(ShortVideoListHolder.VideoClickListener listener) {
        this.listener = listener;
    }
}
