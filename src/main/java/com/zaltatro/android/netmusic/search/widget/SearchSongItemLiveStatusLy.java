package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The "live now" mark beside a song's singer in the search results: a dot and a word. While the
 * singer is live the dot pulses (showLiveAnim); hideLiveAnim stops it.
 */
public class SearchSongItemLiveStatusLy extends LinearLayout {
    private static final int LIVE_COLOR = Color.parseColor("#FF4E6E");

    private final View dot;
    private AlphaAnimation pulse;

    public SearchSongItemLiveStatusLy(Context context) {
        this(context, null);
    }

    public SearchSongItemLiveStatusLy(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = DisplayUtils.dip2px(context, 5);
        dot = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(LIVE_COLOR);
        dot.setBackgroundDrawable(circle);
        addView(dot, new LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setText("直播中");
        label.setTextColor(LIVE_COLOR);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = DisplayUtils.dip2px(context, 3);
        addView(label, labelParams);
    }

    public void showLiveAnim() {
        if (pulse == null) {
            pulse = new AlphaAnimation(1f, 0.2f);
            pulse.setDuration(600);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
        }
        dot.startAnimation(pulse);
    }

    public void hideLiveAnim() {
        dot.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        hideLiveAnim();
        super.onDetachedFromWindow();
    }
}
