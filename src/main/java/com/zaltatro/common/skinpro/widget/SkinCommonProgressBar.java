/*
 * A ProgressBar whose progress layer is tinted with the skin's COMMON_WIDGET color. When the
 * current drawable lacks the expected layers, a fallback drawable built in code is used. The bar
 * also runs a one-shot timer, started whenever it becomes visible or is drawn without a pending
 * timer. When the primary time from TimeSpec passes, the task swaps in a long-loading drawable on
 * the main thread and tells the FlowZoneUtils helper about the timeout. Being hidden or detached
 * cancels the timer, has a started helper report, and then discards the helper.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.FlowZoneUtils;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.loading.TimeSpec;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SkinCommonProgressBar extends ProgressBar implements SkinAware {
    public SkinCommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressDrawable();
    }

    public SkinCommonProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressDrawable();
    }

    private void initProgressDrawable() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    /**
     * Created lazily in startLoadingTimer and cleared in stopLoadingTimer. A URL passed to
     * setStartUrl while no helper exists is dropped.
     */
    private FlowZoneUtils loadingApmHelper = null;

    public void setStartUrl(String url) {
        if (loadingApmHelper != null) {
            loadingApmHelper.setStartUrl(url);
        }
    }

    /**
     * Swaps the drawable but copies the old bounds onto the new one, so it is placed correctly
     * before the next layout. If there is no current drawable, nothing changes.
     */
    public void setProgressDrawableRes(int resId) {
        Drawable d = getProgressDrawable();
        if (d == null) {
            return;
        }
        Rect bounds = d.getBounds();
        setProgressDrawable(getResources().getDrawable(resId));
        getProgressDrawable().setBounds(bounds);
    }

    private Drawable getProgressBarBgDrawable() {
        // The cast requires any existing progress drawable to be a LayerDrawable; any other type
        // throws ClassCastException.
        LayerDrawable drawable = (LayerDrawable) getProgressDrawable();
        if (drawable == null)
            return createDefaultDrawable();

        Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
        if (progressDrawable == null)
            return createDefaultDrawable();

        Drawable secondDrawable = drawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        if (secondDrawable == null)
            return createDefaultDrawable();

        // Only the progress layer is tinted; the background and secondary layers keep their own
        // colors.
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        progressDrawable.setColorFilter(SkinManager2.getInstance().getColorFilter(color));
        drawable.setDrawableByLayerId(0, progressDrawable);
        return drawable;
    }

    private Drawable createDefaultDrawable() {
        // The track uses a fixed color that does not follow the skin; only the front layer uses
        // COMMON_WIDGET.
        int totalColor = Color.parseColor("#4d000000");
        GradientDrawable backGd = new GradientDrawable();
        backGd.setColor(totalColor);
        // A ClipDrawable with LEFT gravity and HORIZONTAL orientation shows a width in proportion
        // to its level. ProgressBar sets that level from the progress values, so each bar grows
        // from the left.
        ClipDrawable backCl = new ClipDrawable(backGd, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        GradientDrawable frontGd = new GradientDrawable();
        int progressColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        frontGd.setColor(progressColor);
        ClipDrawable frontCl = new ClipDrawable(frontGd, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Layer 0 is the track, layer 1 the secondary progress and layer 2 the progress;
        // LayerDrawable draws later layers on top.
        LayerDrawable ld = new LayerDrawable(new Drawable[]{backGd, backCl, frontCl});
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.secondaryProgress);
        ld.setId(2, android.R.id.progress);

        return ld;
    }

    @Override
    public void updateSkin() {
        setProgressDrawable(getProgressBarBgDrawable());
    }

    private FlowZoneUtils getLoadingApmHelper() {
        return loadingApmHelper;
    }

    /**
     * Read once when the bar is constructed. The result of TimeSpec.getPrimaryTime is multiplied
     * by 1000 for Timer.schedule, so a primary time of 5 delays the task by 5000 ms.
     */
    public int defaultTime = LoadingManager.getInstance().getDefaultTime();
    /**
     * Non-null while a timer is pending or has fired without being stopped. onDraw treats null as
     * the cue to start a new timer.
     */
    public Timer timer;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startLoadingTimer();
        } else {
            stopLoadingTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoadingTimer();
    }

    /**
     * Cancels any pending timer first, so each bar has at most one scheduled task. An existing
     * helper is reused, and start is called only when the helper is first created.
     */
    public void startLoadingTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new LongLoadingTask(this), TimeSpec.getPrimaryTime(defaultTime) * 1000);
        int pageId = PageIdHelper.getPageId(this);
        if (loadingApmHelper == null) {
            loadingApmHelper = new FlowZoneUtils(pageId);
            loadingApmHelper.start();
        }

    }

    /**
     * Does nothing when no timer exists, so a helper is kept in that case. Otherwise the helper
     * reports only if it was started, and it is dropped either way, so the next start creates a
     * new one.
     */
    public void stopLoadingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (loadingApmHelper != null && loadingApmHelper.isStarted()) {
                loadingApmHelper.report();
                loadingApmHelper = null;
            } else {
                loadingApmHelper = null;
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (timer == null) {
            startLoadingTimer();
        }
    }

    // Switches the bar to the long-loading style once the primary time has passed.
    private static class LongLoadingTask extends TimerTask {

        /**
         * The weak reference lets the bar be garbage-collected while the timer is pending; if it
         * has been, run does nothing.
         */
        private WeakReference<SkinCommonProgressBar> barRef;
        SkinCommonProgressBar progressBar;

        public LongLoadingTask(SkinCommonProgressBar bar) {
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void run() {
            // Timer runs tasks on its own background thread. The drawable swap and the timeout
            // callback are therefore posted to the main looper, where view changes must happen.
            progressBar = barRef.get();
            if (progressBar != null) {
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setProgressDrawableRes(R.drawable.kg_web_progress_long_time_bar_style);
                        FlowZoneUtils helper = progressBar.getLoadingApmHelper();
                        if (helper != null) {
                            helper.onLoadingTimeout();
                        }
                    }
                });
            }
        }
    }
}
