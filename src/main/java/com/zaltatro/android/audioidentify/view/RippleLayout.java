/*
 * Animated ripple effect made of a center circle, an outer ring and rippleCount ripple circles,
 * all centered and drawn by the inner RippleCircleView class. Construction reads styled
 * attributes, sizes the ripple circles, and builds and adds every view and animator. startRipple
 * then shows the circles and starts three animator sets; stopRipple ends them. Ripples scale from
 * 0.8 to scaleMax and fade from 0.6 to 0, staggered evenly across one duration and repeating
 * forever. The center and ring sets play once, shrinking their views.
 */
package com.zaltatro.android.audioidentify.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {

    private static final int defaultColor = Color.rgb(51, 153, 204);
    /**
     * Pixel sizes of the center circle and the outer ring, computed once when the class loads.
     */
    private static final int smallSize = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 180f);
    private static final int largeSize = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 210f);
    private int rippleColor = defaultColor;
    /**
     * Added to the ripple box size and subtracted from the fill radius in RippleCircleView.onDraw.
     */
    private float strokeInset = 0;
    private float baseRadius = 60;
    /**
     * These stay 0 when no attribute set is given, and then no ripple circles are created.
     */
    private int duration;
    private int rippleCount;
    private int delayStep;
    private float scaleMax;
    private boolean running = false;
    private RelativeLayout.LayoutParams rippleParams;

    private RippleCircleView centerView;
    private RippleCircleView ringView;

    /**
     * rippleSet collects every ripple animator, while centerSet and ringSet each scale a single
     * view.
     */
    private AnimatorSet rippleSet = new AnimatorSet();
    private AnimatorSet centerSet = new AnimatorSet();
    private AnimatorSet ringSet = new AnimatorSet();

    private ArrayList<Animator> animators = new ArrayList<>();

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // In edit mode nothing is built, so the layout previews empty.
        if (isInEditMode()) return;
        if (attrs != null) readAttributes(context, attrs);
        setupLayoutParams();
        createRipples();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RippleLayout);

        rippleColor = array.getColor(0, defaultColor);
        strokeInset = array.getDimension(1, 0);
        baseRadius = array.getDimension(2, 60);
        duration = array.getInt(3, 3000);
        rippleCount = array.getInt(4, 6);
        scaleMax = array.getFloat(5, 4);
        array.recycle();
    }

    private void setupLayoutParams() {
        // Each ripple box is square, twice the radius plus inset on a side. The defaults 60 and 0
        // give 120 px.
        int size = (int) (2 * (baseRadius + strokeInset));
        rippleParams = new RelativeLayout.LayoutParams(size, size);
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);
    }

    private void computeDelayStep() {
        if (rippleCount <= 0) {
            delayStep = 0;
        } else {
            // Integer division spreads the starts evenly: 3000 ms over 6 ripples gives 500 ms, so
            // ripple i starts at i × 500 ms. The guard above avoids dividing by zero.
            delayStep = duration / rippleCount;
        }
    }

    /**
     * delayStep must be set before animateRipple reads it. The center and ring are added before
     * the ripples, so ripples draw above them.
     */
    private void createRipples() {
        computeDelayStep();
        setupAnimatorSet();
        createCenterAndRing();
        for (int i = 0; i < rippleCount; i++) {
            RippleCircleView rippleView = new RippleCircleView(getContext());
            rippleView.setGradientColors(Color.parseColor("#1a42adff"), Color.parseColor(
                    "#1a709fff"));
            rippleView.setStrokeColor(Color.parseColor("#FFFFFF"));
            rippleView.setAlpha(0);
            addView(rippleView, rippleParams);
            animateRipple(rippleView, i);
        }
        // The collected animators start together, but each keeps its own start delay.
        rippleSet.playTogether(animators);
    }

    private void createCenterAndRing() {

        //中心圆

        centerView = new RippleCircleView(getContext());
        centerView.setGradientColors(Color.parseColor("#1a42adff"), Color.parseColor(
                "#1a709fff"));
        centerView.setStrokeColor(Color.parseColor("#3CFFFFFF"));
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
        centerParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(centerView, centerParams);
        centerView.setVisibility(VISIBLE);

        // This paint replaces the ring's default fill. The ring therefore draws only a 3 px
        // outline, which onSizeChanged still gives the gradient shader.
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(3);
        //外层圆

        ringView = new RippleCircleView(getContext());
        ringView.setGradientColors(Color.parseColor("#1a42adff"), Color.parseColor(
                "#1a709fff"));
        ringView.setFillPaint(fillPaint);
        ringView.setStrokeColor(Color.parseColor("#3CFFFFFF"));
        RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(largeSize, largeSize);
        ringParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(ringView, ringParams);
        ringView.setVisibility(VISIBLE);

        // The center grows to 1.1 then shrinks to 0.5 over 400 ms after a 200 ms delay, and it
        // stays at 0.5 afterwards.
        ObjectAnimator centerXAnim = ObjectAnimator.ofFloat(centerView, "scaleX", 1f, 1.1f,0.5f);
        ObjectAnimator centerYAnim = ObjectAnimator.ofFloat(centerView, "scaleY", 1f, 1.1f,0.5f);
        centerSet.setStartDelay(200);
        centerSet.setInterpolator(new LinearInterpolator());
        centerSet.play(centerXAnim).with(centerYAnim);
        centerSet.setDuration(400);

        // The ring shrinks from full size to 0 over 600 ms after a 100 ms delay.
        ObjectAnimator ringXAnim = ObjectAnimator.ofFloat(ringView, "scaleX", 1f, 0f);
        ObjectAnimator ringYAnim = ObjectAnimator.ofFloat(ringView, "scaleY", 1f, 0f);
        ringSet.setStartDelay(100);
        ringSet.play(ringXAnim).with(ringYAnim);
        ringSet.setDuration(600);
    }

    private void setupAnimatorSet() {
        // An AnimatorSet duration and interpolator are pushed down to every child animator,
        // replacing their own settings.
        rippleSet.setDuration(duration);
        rippleSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Puts the center and ring back at full size and visible, undoing the 0.5 and 0 scales the
     * one-shot sets leave behind.
     */
    public void resetScale(){
        centerView.setScaleX(1);
        centerView.setScaleY(1);
        centerView.setVisibility(VISIBLE);
        ringView.setScaleX(1);
        ringView.setScaleY(1);
        ringView.setVisibility(VISIBLE);
    }

    private void animateRipple(final RippleCircleView rippleView, int index) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(rippleView, "scaleX", 0.8f, scaleMax);
        scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnim.setRepeatMode(ObjectAnimator.RESTART);
        // Ripple i is delayed i × delayStep ms once, then repeats every duration ms, so the
        // circles stay evenly out of phase.
        scaleXAnim.setStartDelay(delayStep * index);
        scaleXAnim.setDuration(duration);
        animators.add(scaleXAnim);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(rippleView, "scaleY", 0.8f, scaleMax);
        scaleYAnim.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnim.setStartDelay(delayStep * index);
        scaleYAnim.setDuration(duration);
        animators.add(scaleYAnim);

        // The fade runs with the same timing as the scale, so each ripple disappears as it reaches
        // scaleMax.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rippleView, "alpha", 0.6f, 0);
        alphaAnim.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim.setDuration(duration);
        alphaAnim.setStartDelay(index * delayStep);
        animators.add(alphaAnim);
    }

    public void startRipple() {
        // The running flag keeps the sets from being started twice. showRipples is needed because
        // each RippleCircleView starts invisible.
        if (!isRunning()) {
            showRipples();
            centerSet.start();
            rippleSet.start();
            ringSet.start();
            running = true;
        }
    }

    private void showRipples() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof RippleCircleView) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    public void setRippleColor(int color){
        rippleColor = color;
    }

    public void stopRipple() {
        if (isRunning()) {
            // end jumps each animator to its final value instead of pausing it. The views are not
            // hidden here.
            rippleSet.end();
            centerSet.end();
            ringSet.end();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Circle view used for the ripples, the center and the ring. It fills a gradient disc and
     * strokes an outline, both sized from the smaller of its width and height.
     */
    private class RippleCircleView extends View {

        private int strokeColor = 0;
        private int gradientStart;
        private int gradientEnd;
        private int strokeWidth;

        private Paint strokePaint;
        private Paint fillPaint;

        public RippleCircleView(Context context) {
            super(context);
            // Starts invisible; only showRipples or an explicit setVisibility call reveals it.
            setVisibility(INVISIBLE);
            initPaints();
        }

        public void setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
        }

        private void initPaints() {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            // strokeColor is still 0 at this point, so the outline is transparent until
            // setStrokeColor is called.
            strokePaint.setColor(strokeColor);
            strokeWidth = 1;
            strokePaint.setStrokeWidth(strokeWidth);
        }

        public void setGradientColors(int gradientStart, int gradientEnd) {
            this.gradientStart = gradientStart;
            this.gradientEnd = gradientEnd;
        }

        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            strokePaint.setColor(strokeColor);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The gradient runs diagonally from top left to bottom right and is rebuilt on each
            // size change. Colors set by setGradientColors therefore take effect only at the next
            // size change.
            Shader shader = new LinearGradient(0, 0, w, h, gradientStart, gradientEnd,
                    Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // mWidth is half the shorter side and serves as both the center and the radius. For a
            // 120 px box the fill radius is 60 minus strokeInset and the outline radius is 59.
            int mWidth = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(mWidth , mWidth , mWidth - strokeInset,
                    fillPaint);
            canvas.drawCircle(mWidth , mWidth , mWidth - strokeWidth,
                    strokePaint);
        }
    }
}
