package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.shortvideo.download.StrokeCircleProgressBar;

/** The progress ring of the live bubble on the player page, set as a part of the whole (0 to 1). */
public class FxStrokeCircleProgressBar extends StrokeCircleProgressBar {

    public FxStrokeCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxStrokeCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercent(float percent) {
        setProgress(Math.round(Math.max(0f, Math.min(1f, percent)) * 100));
    }
}
