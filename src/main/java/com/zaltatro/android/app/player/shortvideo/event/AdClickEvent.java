package com.zaltatro.android.app.player.shortvideo.event;

import android.view.MotionEvent;

import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

/**
 * A tap on the playing short video: the video that was playing (null when none was known) and the
 * touch; the CC tab opens an ad video's landing page on it.
 */
public class AdClickEvent {
    private final SvVideoInfoEntity.DataBean dataBean;
    private final MotionEvent touchEvent;

    public AdClickEvent(SvVideoInfoEntity.DataBean dataBean, MotionEvent touchEvent) {
        this.dataBean = dataBean;
        this.touchEvent = touchEvent;
    }

    public SvVideoInfoEntity.DataBean getDataBean() {
        return dataBean;
    }

    public MotionEvent getTouchEvent() {
        return touchEvent;
    }
}
