/*
 * Full-screen guide that dims everything with translucent black, cuts a rounded hole around one
 * target view and places an arrow to its right. The host may call setTuHaoValueView many times;
 * the first call where the target is measured and sits at the expected x anchors the overlay. That
 * call records in SettingPreferences that the guide was shown, then fades the overlay in. fadeOut
 * later fades it away and leaves it GONE.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

public class TuHaoGuideView extends FrameLayout {

    private View arrowView;
    private RectF highlightRect;
    private Paint maskPaint;
    private int[] screenLocation;
    private boolean anchored;
    private int anchorX;
    private int cornerRadius;

    public TuHaoGuideView(Context context) {
        this(context, null);
    }

    public TuHaoGuideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TuHaoGuideView(Context context, AttributeSet attributeSet, int theme) {
        super(context, attributeSet, theme);
        LayoutInflater.from(context).inflate(R.layout.bga, this, true);
        // Without this, the framework may skip this container's own draw pass, and the dim mask
        // would never be painted.
        setWillNotDraw(false);
        initViews();
    }

    private void initViews() {
        arrowView = findViewById(R.id.jnp);
        // A radius of 1000 exceeds half of any likely highlight height, so the rect is drawn with
        // fully rounded ends.
        cornerRadius = 1000;
        highlightRect = new RectF();
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        // CLEAR erases pixels in the saved layer, which turns the highlight into a transparent
        // hole.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        screenLocation = new int[2];
        // The target must sit exactly at this screen x, or it is ignored.
        anchorX = DisplayUtils.dipToPixels(85.0F);
        // Kept invisible until a target is anchored.
        setAlpha(0);
    }

    public void setTuHaoValueView(View tuHaoValueView) {
        // Returns early until the target has a width, and after the first successful anchor, so
        // only one anchor ever happens.
        if (tuHaoValueView.getMeasuredWidth() <= 0 || anchored) {
            return;
        }
        tuHaoValueView.getLocationOnScreen(screenLocation);
        // The comparison is exact; while the target is elsewhere, this call does nothing and a
        // later call can still anchor.
        if (anchorX != screenLocation[0]) {
            return;
        }
        anchored = true;
        // Screen coordinates are used directly as margins and rect bounds, so alignment holds only
        // when this overlay's origin is the screen's top-left. For example, a target at (x, 400)
        // sized 200x60 gives anchorY 430, an arrow at left x+200 and top 430 minus
        // dipToPixels(12.5), and a highlight dipToPixels(15) larger on every side.
        int anchorY = screenLocation[1] + tuHaoValueView.getMeasuredHeight() / 2;
        FrameLayout.LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
        arrowParams.leftMargin = screenLocation[0] + tuHaoValueView.getMeasuredWidth();
        arrowParams.topMargin = anchorY - DisplayUtils.dipToPixels(12.5f);
        arrowView.setLayoutParams(arrowParams);
        int padding = DisplayUtils.dipToPixels(15.0F);
        highlightRect.set(
                screenLocation[0] - padding,
                screenLocation[1] - padding,
                screenLocation[0] + tuHaoValueView.getMeasuredWidth() + padding,
                screenLocation[1] + tuHaoValueView.getMeasuredHeight() + padding);
        fadeIn();
    }

    private void fadeIn() {
        // The guide counts as shown as soon as the fade-in starts.
        SettingPreferences.getInstance().markTuhaoValueGuideShown();
        setAlpha(0);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Sets alpha to exactly 1 once the animation ends.
                setAlpha(1);
            }
        });
        animator.setDuration(400);
        animator.start();
    }

    public void fadeOut() {
        setAlpha(1);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Ends as GONE, so the overlay stops drawing and taking touches; nothing in this
                // class shows it again.
                setVisibility(View.GONE);
            }
        });
        animator.setDuration(400);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws into an offscreen layer so the CLEAR rect removes only the dim color, not what
        // lies beneath the overlay.
        canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0x99000000);
        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, maskPaint);
        canvas.restore();
        // Children, including the arrow, are drawn after the mask and stay visible on top of it.
        super.draw(canvas);
    }

}
