/*
 * Drives a play progress bar and an elapsed/total label in mm:ss from millisecond positions.
 * Progress is played time divided by mDuration, so setDuration must run before setPlayedMs gives
 * real widths. The fill takes that fraction of the full screen width, and the thumb is shifted
 * left by half its width so its centre sits on the end of the fill.
 */
package com.zaltatro.android.splash.commission.make;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 播放进度控制器
 */
public class PlayProgressController {
    /**
     * Starts at 1 so the division in setPlayedMs has a non-zero divisor before setDuration is
     * called.
     */
    private long mDuration = 1;
    private View container;
    private View progressFill;
    private long mHavePlayMs = 0;
    private int barWidth = DisplayUtils.getScreenWidth(KGApplication.getContext());
    private TextView timeText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
    private View progressThumb;

    public PlayProgressController(ViewGroup container, TextView timeText) {
        this.container = container;
        progressFill = container.findViewById(R.id.fak);
        progressThumb = container.findViewById(R.id.fal);
        this.timeText = timeText;
        // 时长按 UTC 格式化，避免时区偏移影响分钟数
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Adding 500 rounds to the nearest second, e.g. 185400 ms shows as 03:05 and 185600 ms as
        // 03:06.
        String total = dateFormat.format(0) + "/" + dateFormat.format(mDuration + 500);
        timeText.setText(total);
    }

    public void setPlayedMs(long havePlayMs) {
        // Negative positions are clamped to 0.
        if (havePlayMs <= 0) {
            havePlayMs = 0;
        }
        this.mHavePlayMs = havePlayMs;

        // E.g. 30000 of 120000 ms gives 0.25, a fill a quarter of the screen width.
        float progress = mHavePlayMs * 1f / mDuration;
        updateProgressBar(progress);
        DebugLog.debug("PlayProgressControlller", "mHavePlayMs:" + mHavePlayMs);
        if (mHavePlayMs > 100000) {
            DebugLog.debug("PlayProgressControlller", "mHavePlayMs:>100000");
        }
        String str = dateFormat.format(havePlayMs + 500) + "/" + dateFormat.format(mDuration + 500);
        timeText.setText(str);
    }

    private void updateProgressBar(float progress) {
        DebugLog.debug("PlayProgressControlller", "progress:" + progress);
        if (progress >= 1) {
            DebugLog.debug("PlayProgressControlller", "progress >=1" + progress);
        }


        int length = (int) (barWidth * progress);

        progressFill.getLayoutParams().width = length;

        //控制滑块位置一半在进度条之上,一半之下
        int thumbRadius = progressThumb.getMeasuredWidth() / 2;
        // Before the first layout pass the measured width is 0, so the thumb's margin equals the
        // fill length.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressThumb.getLayoutParams();
        lp.leftMargin = length - thumbRadius;
        // Only the layout params objects were changed, so both views need requestLayout to apply
        // them.
        progressFill.requestLayout();
        progressThumb.requestLayout();
    }

    /** Back to the start: nothing played yet. */
    public void reset() {
        setPlayedMs(0);
    }

    public void hide() {
        // INVISIBLE keeps the bar's and label's space in the layout.
        container.setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.INVISIBLE);

    }
}
