/*
 * Plays a looping loading animation while the view is attached, visible and requested, and times
 * how long the loading lasts. The first draw of a requested view starts a one-shot Timer. If the
 * timer fires before clearAnimation stops it, the image is tinted orange and LoadingApmHelper is
 * told of a timeout; a stop instead reports the end and restores the normal colour filter. onDraw
 * starts a timer whenever none exists, so each loading period after a stop gets a fresh timer and
 * helper.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.loading.LoadingApmHelper;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.loading.TimeSpec;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LoadingImageView extends ImageView implements LoadingApmHelper.LoadingView{
    /**
     * Whether the animation should run; it starts true, so a new view animates as soon as it is
     * attached.
     */
    private boolean mRequestAnim = true;
    private Timer colorTimer = null;
    private LoadingApmHelper apmHelper = null;
    private ColorFilter normalColorFilter;

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
            if (a != null) {
                // The loading type defaults to 7 when the attribute is absent and is reported
                // through getType.
                loadingType = a.getInt(R.styleable.LoadingView_loadingPosition, 7);
                a.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRequestAnim) {
            startLoadingAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clearAnimation here also stops the timeout timer and ends the helper.
        clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks ancestors, so a hidden parent stops the animation too.
        boolean visible = isShown();
        if (visibility != View.INVISIBLE && visibility != View.GONE && visible) {
            if (mRequestAnim) {
                startLoadingAnimation();
            }
        } else {
            clearAnimation();
        }
    }

    public void setmRequestAnim(boolean requestAnim) {
        if (mRequestAnim != requestAnim) {
            mRequestAnim = requestAnim;
            if (!mRequestAnim) {
                // Clearing is posted and rechecks the flag, so turning the flag back on before the
                // post runs keeps the animation.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRequestAnim) {
                            clearAnimation();
                        }
                    }
                });
            } else {
                startLoadingAnimation();
            }
        }
    }

    protected void startLoadingAnimation() {
        // Only a VISIBLE view starts the animation; a missing animation resource is logged and
        // skipped.
        if (getVisibility() == View.VISIBLE) {
            Animation animation = null;
            try {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.comm_loading);
            } catch (Resources.NotFoundException e) {
                DebugLog.e(e);
            }
            if (animation != null) {
                startAnimation(animation);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A timer exists only from the first draw to the next clearAnimation.
        if (colorTimer == null && mRequestAnim) {
            startColorTimer();
        }

    }

    private void startColorTimer() {
        // colorTimer is assigned before the task is built because the task records it as its
        // owner.
        colorTimer = new Timer();
        int defaultTime = LoadingManager.getInstance().getDefaultTime();
        defaultTime = TimeSpec.getPrimaryTime(defaultTime);
        // The delay is in seconds: LoadingManager's default time passed through
        // TimeSpec.getPrimaryTime.
        colorTimer.schedule(new ChangeColorTimerTask(), TimeUnit.SECONDS.toMillis(defaultTime));
        //记录apm统计信息
        apmHelper = new LoadingApmHelper(this);
    }

    private void stopColorTimer() {
        if (apmHelper != null) {
            apmHelper.onLoadingEnd();
            apmHelper = null;
        }
        // The colour filter is restored only when a timer was running.
        if (colorTimer != null) {
            colorTimer.cancel();
            colorTimer = null;
            if (normalColorFilter != null) {
                setColorFilter(normalColorFilter);
            } else {
                clearColorFilter();
            }
        }
    }

    private int loadingType = 7;
    @Override
    public int getPageId() {
        return PageIdHelper.getPageId(this);
    }

    @Override
    public int getType() {
        return loadingType;
    }

    @Override
    public long getTimestamp() {
        return PageIdHelper.getTimestamp(this);
    }

    private class ChangeColorTimerTask extends TimerTask {
        /**
         * Records the timer that scheduled it, so a task that outlives a stop or a newer timer
         * does nothing.
         */
        private final Timer owner = colorTimer;

        @Override
        public void run() {
            // The task runs on the Timer's own thread, so the work is posted to the view's
            // handler; a detached view has no handler and the timeout is dropped.
            Handler handler = getHandler();
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (colorTimer != owner) {
                        return;
                    }
                    // Tints and reports only if this task's timer is still current.
                    setColorFilter(Color.parseColor("#FF6C00"));
                    if (apmHelper != null) {
                        apmHelper.onLoadingTimeout();
                    }
                }
            });
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stopColorTimer();
    }

    /**
     * Applied when the timer stops; if it is null, the filter is cleared instead.
     */
    public void setNormalColorFilter(ColorFilter colorFilter) {
        this.normalColorFilter = colorFilter;
    }

    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }
}
