package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.loading.TimeSpec;

/**
 * The app's loading view: a spinner and a line of text. When the loading outlasts its wait, the
 * text says that the network is slow.
 */
public class CommonLoadingView extends LinearLayout {

    public static final String LOADING_TEXT = "加载中";
    public static final String SLOW_TEXT = "网络较慢，请稍候";
    public static final int SLOW_COLOR = 0xFFFF6C00;

    private final ProgressBar spinner;
    private final TextView tipView;
    private final LoadingPresenter presenter = new LoadingPresenter();
    private int textColor = 0xFF999999;
    private String primaryText = LOADING_TEXT;
    private int type;
    private int viewType;
    private boolean skinEnable = true;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipView.setText(LOADING_TEXT);
        tipView.setTextColor(textColor);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
        addView(spinner, new LayoutParams(size, size));
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public LoadingPresenter getLoadingPresenter() {
        return presenter;
    }

    public TextView getTipView() {
        return tipView;
    }

    /** The line of text under the spinner (LOADING_TEXT until a page gives its own). */
    public void setPrimaryText(String text) {
        primaryText = text;
        tipView.setText(text);
    }

    /** The kind of page loading, as the loading reports name it. */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** 2: the spinner alone; 3: the text alone; anything else: both. */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        spinner.setVisibility(viewType == 3 ? GONE : VISIBLE);
        tipView.setVisibility(viewType == 2 ? GONE : VISIBLE);
    }

    public void setSkinEnable(boolean enable) {
        skinEnable = enable;
    }

    public void setTextColor(int color) {
        textColor = color;
        tipView.setTextColor(color);
    }

    /**
     * The spinner's colours on pages with their own look: the arc in startColor over trackColor;
     * a drawable, when given, takes the spinner's place.
     */
    public void setLoadingColors(int startColor, int endColor, int trackColor, Drawable drawable) {
        if (drawable != null) {
            spinner.setIndeterminateDrawable(drawable);
        }
        spinner.setIndeterminateTintList(ColorStateList.valueOf(startColor));
        spinner.setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
    }

    public void show() {
        setVisibility(VISIBLE);
        presenter.startAnimWithTimer();
    }

    public void startAnim() {
        presenter.startAnim();
    }

    public void startLoading() {
        presenter.startAnimWithTimer();
    }

    public boolean isLoading() {
        return presenter.loading;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.cancelTimer();
    }

    /** Starts and stops the spinner and the slow-loading timer. */
    public class LoadingPresenter {
        private int waitLevel = LoadingManager.getInstance().getDefaultTime();
        private boolean loading;
        private final Runnable slow = new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    tipView.setText(SLOW_TEXT);
                    tipView.setTextColor(SLOW_COLOR);
                }
            }
        };

        public void setTimeSpec(int level) {
            waitLevel = level;
        }

        public void startAnim() {
            loading = true;
            spinner.setVisibility(viewType == 3 ? GONE : VISIBLE);
        }

        public void startTimer() {
            cancelTimer();
            postDelayed(slow, TimeSpec.getPrimaryTime(waitLevel) * 1000L);
        }

        public void startAnimWithTimer() {
            startAnim();
            startTimer();
        }

        public void stopAnim() {
            loading = false;
            cancelTimer();
            spinner.setVisibility(View.INVISIBLE);
        }

        void cancelTimer() {
            removeCallbacks(slow);
            tipView.setText(primaryText);
            tipView.setTextColor(skinEnable ? textColor : Color.GRAY);
        }
    }
}
