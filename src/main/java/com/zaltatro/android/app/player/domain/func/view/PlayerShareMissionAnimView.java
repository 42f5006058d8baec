/*
 * A relative layout that paints its own translucent rounded bubble, with a small arrow at the top
 * right, behind its child icons and text, and loops an icon animation while it is shown. initViews
 * runs on attach and again from setText. It finds the child views, builds the paints and wires the
 * close button. dispatchDraw paints the bubble before the children are drawn. startAnimation shows
 * the view and starts a Timer that posts playBounceAnimation to the UI thread every 2100 ms.
 * stopAnimation cancels that timer and hides the view. The running flag guards both, so repeated
 * starts create only one timer.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.animation.CubicBezierInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerShareMissionAnimView extends RelativeLayout {


    /**
     * Fill colour source; currentColor copies it and is what fillPaint uses.
     */
    private int bgColor = Color.parseColor("#000000");
    private int currentColor = bgColor;
    private Path arrowPath = new Path();
    private Paint fillPaint;
    private RectF bgRect = new RectF();
    private Paint textPaint;
    /**
     * Field initialisers run after the super constructor, so getContext() already returns the
     * view's context here.
     */
    private float rectTop = DisplayUtil.dipToPixels(getContext(), 4);
    private float rectBottom = DisplayUtil.dipToPixels(getContext(), 30);
    /**
     * These three arrow offsets are measured from the right edge: the tip sits 17dp in at y 0, and
     * the base runs from 22dp to 12dp in at rectTop.
     */
    private float arrowTipOffset = DisplayUtil.dipToPixels(getContext(), 17);
    private float arrowBaseLeft = DisplayUtil.dipToPixels(getContext(), 22);
    private float arrowBaseRight = DisplayUtil.dipToPixels(getContext(), 12);
    private float cornerRadius;
    private Timer timer;
    private RelativeLayout rotateLayout;
    private ImageView topIcon;
    private ImageView alphaIcon;
    private ImageView bottomIcon;
    private ImageView closeButton;
    private TextView messageText;
    private String text = "";
    /**
     * Control points of the ease-in-out curve, shared by the rotation, return moves and fades.
     */
    private CubicBezierInterpolator easeInterpolator = new CubicBezierInterpolator(0.42f, 0f, 0.58f, 1f);
    private LinearInterpolator linearInterpolator = new LinearInterpolator();
    private boolean running;

    public PlayerShareMissionAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerShareMissionAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child lookups happen here, so setText must not be called before attach; until initViews
        // has run, messageText is still null.
        initViews();
    }

    public void initViews() {
        rotateLayout = (RelativeLayout) findViewById(R.id.lkj);
        topIcon = (ImageView) findViewById(R.id.lkk);
        alphaIcon = (ImageView) findViewById(R.id.lkl);
        bottomIcon = (ImageView) findViewById(R.id.lkm);
        closeButton = (ImageView) findViewById(R.id.lko);
        messageText = findViewById(R.id.lkn);
        // Clears any background drawable so only the bubble painted in dispatchDraw shows behind
        // the children.
        setBackgroundResource(0);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setColor(currentColor);
        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtil.dipToPixels(getContext(), 11));
        cornerRadius = DisplayUtil.dipToPixels(getContext(), 13);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from the collector is swallowed, so the close work below still
                // runs.
                try {
                    DataCollector.getInstance().trace(v);
                } catch (Throwable e) {
                }
                traceClick(v);
            }

            public void traceClick(View v) {
                // Closing stores a true flag in preferences, marks the daily tip shown, clears the
                // toast-shown flag, stops the loop, hides the view and reports the close click.
                PreferenceManager2.getInstance().setBooleanValue(true);
                PlayerSettings.markDailyTipShown();
                PlayerSettings.setToastShown(false);
                stopAnimation();
                // stopAnimation returns early when not running, so this explicit hide makes the
                // close button hide the view in every case.
                setVisibility(GONE);
                StatisticsReporter.report(EasyTraceKeys.SHARE_MISSION_CLOSE_CLICK);
            }
        });
    }

    public void setText(String text) {
        this.text = text;
        messageText.setText(this.text);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) messageText.getLayoutParams();
        // Gives the message 15dp of margin on both sides.
        layoutParams.leftMargin = DisplayUtil.dipToPixels(getContext(), 15);
        layoutParams.rightMargin = layoutParams.leftMargin;
        // Calling initViews again re-finds the children, rebuilds both paints and replaces the
        // close listener before the redraw.
        initViews();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Example at density 1 with width 200: the bubble spans y 4 to 30, and the arrow runs from
        // a tip at (183, 0) down to a base from (178, 4) to (188, 4).
        bgRect.set(0, rectTop, getWidth(), rectBottom);
        // Alpha 180 of 255 on black gives a translucent bubble; the arrow is drawn with the same
        // paint.
        fillPaint.setAlpha(180);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, fillPaint);
        arrowPath.reset();
        arrowPath.moveTo(getWidth() - arrowTipOffset, 0);
        arrowPath.lineTo(getWidth() - arrowBaseLeft, rectTop);
        arrowPath.lineTo(getWidth() - arrowBaseRight, rectTop);
        arrowPath.close();
        canvas.drawPath(arrowPath, fillPaint);
        // The children are drawn last, so they sit on top of the bubble.
        super.dispatchDraw(canvas);
    }

    public void startAnimation() {
        if (running) {
            return;
        }
        setVisibility(VISIBLE);
        if (timer == null) {
            timer = new Timer();
            // TimerTask runs on the timer's own thread, so post moves each cycle onto the UI
            // thread, where views and animators are touched. With a delay of 0 the first cycle
            // plays at once.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            playBounceAnimation();
                        }
                    });
                }
            }, 0, 2100);
        }
        // The flag is set after scheduling, and only a cancel or stopAnimation clears it.
        running = true;
    }

    public void stopAnimation() {
        if (!running) {
            return;
        }
        // Stopping also clears the toast-shown flag, even when the close button is not the caller.
        PlayerSettings.setToastShown(false);
        if (timer != null) {
            // The timer is cancelled and dropped, so the next startAnimation builds a new one.
            timer.cancel();
            timer = null;
        }
        clearAnimation();
        setVisibility(GONE);
        running = false;
    }

    /**
     * Timeline per cycle: rotation runs 0–600 ms; the icons move out and fade in at 600–900 ms and
     * move back and fade out at 1500–1800 ms. That ends before the next 2100 ms tick.
     */
    private void playBounceAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                getImageRotateAnim(),
                createTopBounceAnim(600, false),
                createTopBounceAnim(1500, true),
                createBottomBounceAnim(600, false),
                createBottomBounceAnim(1500, true),
                createFadeAnim(600, false),
                createFadeAnim(1500, true)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Only a cancel clears the running flag; a normal end leaves it set, because the
                // timer keeps starting new cycles.
                running = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private ObjectAnimator getImageRotateAnim() {
        // Rotation keyframes in degrees: tilt to -10, swing to 15, then settle at 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rotateLayout, "rotation", 0f, -10f, 15f, 0f);
        objectAnimator.setDuration(600);
        objectAnimator.setInterpolator(easeInterpolator);
        return objectAnimator;
    }

    private ObjectAnimator createTopBounceAnim(int delay, boolean direction) {
        ObjectAnimator topObjectAnimator;
        // When direction is true the icon eases back from -10 to 0. When false it rises linearly
        // to -10 with a small dip to -8.3 before holding -10.
        if (direction) {
            topObjectAnimator = ObjectAnimator.ofFloat(topIcon, "translationY", -10f, 0f);
            topObjectAnimator.setInterpolator(easeInterpolator);
        } else {
            topObjectAnimator = ObjectAnimator.ofFloat(topIcon, "translationY", 0, -10f, -8.3f, -10f);
            topObjectAnimator.setInterpolator(linearInterpolator);
        }
        topObjectAnimator.setStartDelay(delay);
        topObjectAnimator.setDuration(300);
        return topObjectAnimator;
    }

    private ObjectAnimator createBottomBounceAnim(int delay, boolean direction) {
        ObjectAnimator bottomObjectAnimator;
        // Mirrors the top icon downward: true eases from 10 back to 0, false moves linearly out to
        // 10 with a dip to 8.3.
        if (direction) {
            bottomObjectAnimator = ObjectAnimator.ofFloat(bottomIcon, "translationY", 10f, 0f);
            bottomObjectAnimator.setInterpolator(easeInterpolator);
        } else {
            bottomObjectAnimator = ObjectAnimator.ofFloat(bottomIcon, "translationY", 0, 10f, 8.3f, 10f);
            bottomObjectAnimator.setInterpolator(linearInterpolator);
        }
        bottomObjectAnimator.setStartDelay(delay);
        bottomObjectAnimator.setDuration(300);
        return bottomObjectAnimator;
    }

    private ValueAnimator createFadeAnim(int delay, boolean direction) {
        ValueAnimator fadeInAnim;
        // When direction is true the icon fades from 255 to 0; when false it fades in from 0 to
        // 255.
        if (direction) {
            fadeInAnim = ValueAnimator.ofFloat(255f, 0f);
        } else {
            fadeInAnim = ValueAnimator.ofFloat(0f, 255f);
        }
        fadeInAnim.setStartDelay(delay);
        fadeInAnim.setDuration(300);
        fadeInAnim.setInterpolator(easeInterpolator);
        fadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaIcon.setVisibility(VISIBLE);
                // The value on the 0–255 scale is divided by 255 to fit View alpha's 0 to 1 range;
                // the icon is made visible on every frame in case it was hidden.
                alphaIcon.setAlpha((Float) animation.getAnimatedValue() / 255f);
            }
        });
        return fadeInAnim;
    }
}
