/*
 * Draws a follow button whose background drawable is painted under the child icons and animates
 * the change from unfollowed to followed. initViews must run first: it finds both icons and sizes
 * the drawable, and startFollowAnim and setFollowed do nothing while either icon is null. The
 * first measure centres the drawable bounds. One 1860 ms animator then fades the plus into the
 * check, narrows the background, and shrinks the check and background away, leaving both hidden.
 */
package com.zaltatro.android.app.player.shortvideo.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class ShortVideoFollowView extends FrameLayout {
    
    public ShortVideoFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View plusIcon;
    private View checkIcon;
    private Drawable followDrawable;

    /**
     * Half the difference between drawWidth and drawHeight; trimming this from each side turns the
     * drawable's rectangle into a square of side drawHeight.
     */
    private int horizontalInset;
    private int drawWidth;
    private int drawHeight;

    private ObjectAnimator followAnimator;
    private boolean followed;
    private boolean showDrawable = true;
    /**
     * Centred full-size drawable bounds, set once on the first measure and reused as the base for
     * every animation frame; later measures do not recompute them.
     */
    private Rect drawBounds;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (drawBounds == null) {
            drawBounds = new Rect();
            // Centres the drawable: with a measured width of 100 and a drawWidth of 40, left is 30
            // and right is 70.
            int left = (getMeasuredWidth() - drawWidth) / 2;
            int top = (getMeasuredHeight() - drawHeight) / 2;
            drawBounds.set(left, top, left + drawWidth, top + drawHeight);
            if (followDrawable != null)
                followDrawable.setBounds(drawBounds);
        }
    }

    public void initViews() {
        plusIcon = findViewById(R.id.gug);
        checkIcon = findViewById(R.id.lzh);

        followDrawable = getResources().getDrawable(com.zaltatro.common.R.drawable.sv_cc_player_follew);

        drawWidth = DisplayUtils.dipToPx(20.0f);
        drawHeight = DisplayUtils.dipToPx(15.0f);
        // If dipToPx gives 40 and 30, the inset is 5, so the background narrows to 30 by 30 in the
        // third phase.
        horizontalInset = (int) ((drawWidth - drawHeight) / 2f);

        setWillNotDraw(false); //清除onDraw的跳过标志，以便可以进入onDraw中
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Cancelling also runs the end listener, so the view ends in the hidden followed state rather
     * than mid-frame.
     */
    public void cancelAnim() {
        if (followAnimator != null)
            followAnimator.cancel();
        clearAnimation();
    }

    public void startFollowAnim() {
        if (DebugLog.isDebug)
            DebugLog.logDebug("ShortVideoFollowView", "startAnim 1" );

        if (checkIcon == null || plusIcon == null)
            return;

        // Cancel comes first because it fires onAnimationEnd, which hides both icons and the
        // drawable; the resets below must follow it.
        if (followAnimator != null)
            followAnimator.cancel();

        showDrawable = true;
        plusIcon.setVisibility(VISIBLE);
        checkIcon.setVisibility(VISIBLE);
        checkIcon.setAlpha(0f);

        if (DebugLog.isDebug)
            DebugLog.logDebug("ShortVideoFollowView", "startAnim 2" );

        // Progress runs from 0 to 1, and each frame is applied by the update listener according to
        // which of four phases the value falls in.
        followAnimator = ObjectAnimator.ofFloat(this, "anim", 0, 1);
        followAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Over 1860 ms, 0.2688 is about 500 ms, 0.5376 about 1000 ms and 0.7688 about 1430
                // ms, so the second phase holds still for roughly 500 ms with only the check
                // showing.
                if (value <= 0.2688) {
                    //加号淡出，对勾淡入
                    float alpha = value / 0.2688f;
                    plusIcon.setAlpha(1f - alpha);
                    if (alpha >= 1f)
                        plusIcon.setVisibility(GONE);

                    checkIcon.setAlpha(alpha);

                } else if (value <= 0.5376) {
                    plusIcon.setVisibility(GONE);
                } else if (value <= 0.7688) {
                    //背景横向收缩
                    plusIcon.setVisibility(GONE);

                    float alpha = (value - 0.5376f) / 0.2312f;
                    if (followDrawable != null && drawBounds != null) {
                        // Trims each side by up to horizontalInset: at alpha 0.5 with an inset of
                        // 5, the int cast gives 2 pixels off each side.
                        int rect = (int) (alpha * horizontalInset);
                        followDrawable.setBounds(drawBounds.left + rect, drawBounds.top,
                                drawBounds.right - rect, drawBounds.bottom);
                        invalidate();
                    }

                } else {
                    //对勾与背景一起缩小消失
                    float alpha = (value - 0.7688f) / 0.2312f;

                    checkIcon.setAlpha(1f - alpha);
                    checkIcon.setScaleX(1f - alpha);
                    checkIcon.setScaleY(1f - alpha);
                    if (alpha >= 1f)
                        checkIcon.setVisibility(GONE);

                    if (followDrawable != null && drawBounds != null) {
                        // Starts from the square left by the third phase and pulls every edge in
                        // by up to half of drawHeight, so at alpha 1 the height reaches zero.
                        int rect = (int) (alpha * drawHeight / 2f);
                        followDrawable.setBounds(drawBounds.left + horizontalInset + rect, drawBounds.top + rect,
                                drawBounds.right - horizontalInset - rect, drawBounds.bottom - rect);
                        // The background is hidden only at progress 1.
                        if (alpha >= 1f)
                            showDrawable = false;
                        invalidate();
                    }
                }
            }
        });
        followAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs both on normal end and after any cancel, restoring alpha, scale and full
                // bounds so the next run starts from full size, then leaves everything hidden.
                plusIcon.setAlpha(1f);

                checkIcon.setAlpha(1f);
                checkIcon.setScaleX(1f);
                checkIcon.setScaleY(1f);

                if (followDrawable != null && drawBounds != null)
                    followDrawable.setBounds(drawBounds);

                plusIcon.setVisibility(GONE);

                checkIcon.setVisibility(GONE);

                showDrawable = false;
            }
        });
        followAnimator.setDuration(1860);
        followAnimator.start();
    }

    /**
     * disableAnim is stored as followed; true hides both icons and the background at once, while
     * false shows the plus over the full-size background. A running animation is cancelled first
     * so that its end listener runs before this state is set, not after.
     */
    public void setFollowed(boolean disableAnim) {
        if (checkIcon == null || plusIcon == null) {
            return;
        }

        if (followAnimator != null)
            followAnimator.cancel();
        followed = disableAnim;
        if (followed) {
            plusIcon.setVisibility(GONE);

            checkIcon.setVisibility(GONE);

            showDrawable = false;
        } else {
            // 显示加号
            showDrawable = true;
            plusIcon.setVisibility(VISIBLE);

            checkIcon.setVisibility(GONE);
            if (followDrawable != null && drawBounds != null)
                followDrawable.setBounds(drawBounds);
        }

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Painted before super.draw, so the drawable sits beneath the transparent background and
        // the child icons.
        if (showDrawable && followDrawable != null)
            followDrawable.draw(canvas);
        super.draw(canvas);
    }
}
