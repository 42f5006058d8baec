/*
 * Draws a pill-shaped collect toggle by hand. When unselected it shows a tinted rounded background
 * with a small white icon and a label; when selected it drops the background and shows a larger
 * tinted icon with the label moved right. setText sizes the view, and updateSelected picks the
 * state. The non-animated path sets the drawing fields directly through showUnselectedState or
 * showSelectedState, while the animated path drives the same fields from a 0–400 ValueAnimator.
 * onDraw only reads these shared fields, and each path ends with invalidate.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class SpecialCollectView extends View {
    private String text;
    /**
     * Lower bound for the width that setText computes; it is 80 dp until init converts it to
     * pixels, like the other sizes below.
     */
    private float minWidth = 80;
    private float width = minWidth;
    private float height = 30;
    private float horizontalPadding = 10;
    private Paint textPaint;
    private float textWidth;
    /**
     * 0 once settled unselected, 1 once settled selected, and 2 while the toggle animation runs.
     */
    private int state = 0;
    private float textGap = 6;
    private int textBaselineY;
    private float smallIconSize = 15;
    private float bigIconSize = 24;
    private Bitmap iconBitmap;
    private Rect bitmapSrcRect = new Rect();
    private Paint bgPaint;
    /**
     * Fill colour of the background and colour filter of the big icon.
     */
    private int tintColor = 0xffff5656;
    private RectF bgRect = new RectF();
    private RectF bigIconRect = new RectF();
    private RectF smallIconRect = new RectF();
    //动画**********
    private boolean showBackground = true;
    /**
     * The animated drawing fields below are written by the toggle animation or by the two
     * show*State methods, and onDraw reads them.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translateX = 0;
    private boolean showSmallIcon = true;
    private boolean showBigIcon = true;
    /**
     * Used as a size factor rather than an opacity: drawBigIcon insets the icon by (1 -
     * bigIconAlpha) / 2 of its size on each side.
     */
    private float bigIconAlpha = 0.8f;
    /**
     * Current x of the label; textStartX is its unselected position and textEndX its selected one.
     */
    private float textLeft;
    private float textStartX;
    private float textEndX;
    private float textMaxDisplacement;
    /**
     * Horizontal shift that moves the shrinking background's centre onto the big icon's centre.
     */
    private float maxTranslateX;
    private ValueAnimator animator;
    /**
     * Target selection; it changes as soon as an animation toward it starts.
     */
    boolean selected = false;


    public SpecialCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpecialCollectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Dimensions are converted before the icon rects are sized, and height before getDrawTextY,
     * because the baseline is centred on the converted height.
     */
    private void init() {
        minWidth = DisplayUtil.dip2px(getContext(), minWidth);
        width = minWidth;
        height = DisplayUtil.dip2px(getContext(), height);
        horizontalPadding = DisplayUtil.dip2px(getContext(), horizontalPadding);
        iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.fio);
        textGap = DisplayUtil.dip2px(getContext(), textGap);
        smallIconSize = DisplayUtil.dip2px(getContext(), smallIconSize);
        bigIconSize = DisplayUtil.dip2px(getContext(), bigIconSize);
        smallIconRect.set(0, 0, smallIconSize, smallIconSize);
        bigIconRect.set(0, 0, bigIconSize, bigIconSize);
        bitmapSrcRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 13f));
        textPaint.setColor(0xffffffff);
        textBaselineY = getDrawTextY();
    }

    public float getWidthRaw() {
        return this.width;
    }

    public float getHeightRaw() {
        return this.height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidthRaw();
        float height = getHeightRaw();
        // Nothing is drawn until both raw sizes are positive.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (showBackground)
            drawBackground(canvas, scaleX, scaleY, translateX);
        // Width that the label and its gap add beside the icon; it is zero when no text has been
        // measured, so the icon is then centred alone.
        float textIconWidth = textWidth > 0 ? textGap + textWidth : 0;
        if (showSmallIcon)
            drawSmallIcon(canvas, (getWidthRaw() - smallIconSize - textIconWidth) / 2, (getHeightRaw() - smallIconSize) / 2);
        if (showBigIcon)
            drawBigIcon(canvas, (getWidthRaw() - bigIconSize - textIconWidth) / 2, (getHeightRaw() - bigIconSize) / 2, bigIconAlpha);
        if (!StringUtils.isEmpty(text))
            drawText(canvas, text, textLeft);
    }

    /**
     * Sets the settled unselected fields without invalidating; callers redraw.
     */
    private void showUnselectedState() {
        showBackground = true;
        scaleX = 1f;
        scaleY = 1f;
        translateX = 0;
        showSmallIcon = true;
        if (textPaint != null && !StringUtils.isEmpty(text)) {
            textWidth = textPaint.measureText(text);
            // Uses the same group centring as onDraw, moved past the small icon and gap; it
            // simplifies to (width + smallIconSize + textGap - textWidth) / 2.
            textStartX = smallIconSize + textGap + (getWidthRaw() - smallIconSize - textWidth - textGap) / 2;
        }
        showBigIcon = false;
        textLeft = textStartX;
    }

    private void showSelectedState() {
        showBackground = false;
        showSmallIcon = false;
        showBigIcon = true;
        bigIconAlpha = 1f;
        if (textPaint != null && !StringUtils.isEmpty(text)) {
            textWidth = textPaint.measureText(text);
            textEndX = bigIconSize + textGap + (getWidthRaw() - bigIconSize - textWidth - textGap) / 2;
        }
        // With empty text, textEndX keeps its last computed value.
        textLeft = textEndX;
    }

    /**
     * Creates the text paint here too if it is missing, so drawing does not depend on init having
     * set it.
     */
    public void drawText(Canvas canvas, String text, float textX) {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 13f));
            textPaint.setColor(0xffffffff);
            textBaselineY = getDrawTextY();
        }
        canvas.drawText(text, textX, textBaselineY, textPaint);
    }

    /**
     * Returns the baseline that centres the font's ascent-to-descent box vertically; ascent is
     * negative. With height 90, ascent -36 and descent 9, the result is (90 - 45) / 2 + 36 = 58.5,
     * truncated to 58.
     */
    private int getDrawTextY() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        float textBaseY = (this.getHeightRaw() - fontHeight) / 2 - fontMetrics.ascent;
        return (int) textBaseY;
    }

    /**
     * Draws the pill scaled about the view centre and shifted left by translateX.
     */
    public void drawBackground(Canvas canvas, float scaleX, float scaleY, float translateX) {
        if (bgPaint == null) {
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setTextSize(DisplayUtil.sp2px(getContext(), 13f));
            bgPaint.setColor(tintColor);
        }
        // Each side shrinks by the same amount; scaleX 0.575 on a 200 px width gives 42.5 px per
        // side.
        float offsetX = (1 - scaleX) * getWidthRaw() * 0.5f;
        float offsetY = (1 - scaleY) * getHeightRaw() * 0.5f;
        bgRect.set(offsetX - translateX, offsetY, getWidthRaw() - offsetX - translateX, getHeightRaw() - offsetY);
        // The radius is half the scaled height, so the shape stays a full pill; at scaleY 0.4 the
        // height is 0.4H and the radius 0.2H.
        canvas.drawRoundRect(bgRect, getHeightRaw() / 2 - offsetY, getHeightRaw() / 2 - offsetY, bgPaint);
    }


    public void drawBigIcon(Canvas canvas, float left, float top, float alpha) {
        if (bigIconPaint == null) {
            bigIconPaint = new Paint();
            bigIconPaint.setAntiAlias(true);
            bigIconPaint.setColorFilter(SkinManager2.getInstance().getColorFilter(tintColor));
            bigIconPaint.setFilterBitmap(true);
        }
        // At alpha 0.8 the offset is 10% of the size, so a 72 px icon is drawn 57.6 px wide around
        // the same centre.
        float offset = bigIconSize * (1 - alpha) * 0.5f;
        bigIconRect.set(
                left + offset,
                top + offset,
                left + bigIconSize - offset,
                top + bigIconSize - offset
        );
        canvas.drawBitmap(iconBitmap, bitmapSrcRect, bigIconRect, bigIconPaint);
    }

    private Paint smallIconPaint;
    private Paint bigIconPaint;

    /**
     * Draws the icon at its fixed small size through a white colour filter.
     */
    public void drawSmallIcon(Canvas canvas, float left, float top) {
        if (smallIconPaint == null) {
            smallIconPaint = new Paint();
            smallIconPaint.setAntiAlias(true);
            smallIconPaint.setColorFilter(SkinManager2.getInstance().getColorFilter(0xffffffff));
            smallIconPaint.setFilterBitmap(true);
        }
        smallIconRect.set(
                left,
                top,
                left + smallIconSize,
                top + smallIconSize
        );
        canvas.drawBitmap(iconBitmap, bitmapSrcRect, smallIconRect, smallIconPaint);
    }

    /**
     * Animates a value between 0 (unselected look) and 400 (selected look); selecting runs it
     * forward and deselecting runs it backward, with the same mapping from value to look.
     */
    private void animateToggle(boolean isSelected) {
        // Cancelling fires the old animator's cancel callback, which snaps to that animation's own
        // target before the new one starts.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        int start, end;
        if (!isSelected) {
            start = 400;
            end = 0;
        } else {
            start = 0;
            end = 400;
        }
        // Both text positions and the shift are recomputed from the current width and text; with
        // empty text the previous values remain.
        if (textPaint != null && !StringUtils.isEmpty(text)) {
            textWidth = textPaint.measureText(text);
            textStartX = smallIconSize + textGap + (getWidthRaw() - smallIconSize - textWidth - textGap) / 2;
            textEndX = bigIconSize + textGap + (getWidthRaw() - bigIconSize - textWidth - textGap) / 2;
            // With the sizes set in init, bigIconSize is the larger one, so this equals
            // (bigIconSize - smallIconSize) / 2 and textEndX lies to the right of textStartX.
            textMaxDisplacement = Math.abs(textStartX - textEndX);
            // textEndX - textGap - bigIconSize / 2 is the big icon's centre x, so this is the
            // distance from the view centre to that centre.
            maxTranslateX = getWidthRaw() / 2 - (textEndX - bigIconSize / 2 - textGap);
        }
        animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Over 0–300 the background shrinks to 15% width and 40% height while it slides
                // toward the big icon; at 150, scaleX is 0.575 and scaleY is 0.7. Past 300 the
                // background is hidden.
                if (value <= 300) {
                    scaleX = 1 - 0.85f * value / 300;
                    scaleY = 1 - 0.6f * value / 300;
                    translateX = maxTranslateX * (value / 300);
                    showBackground = true;
                } else {
                    showBackground = false;
                }
                // The icons swap at 200; the big icon then grows from a factor of about 0.8 just
                // above 200 to 1 at 400.
                if (value <= 200) {
                    showSmallIcon = true;
                    showBigIcon = false;
                } else {
                    showSmallIcon = false;
                    showBigIcon = true;
                    float v = 400 - value;
                    bigIconAlpha = 1 - 0.2f * v / 200;
                }
                // The label slides only over 100–300; at 200 it sits halfway, at textStartX +
                // textMaxDisplacement / 2.
                if (value >= 100 && value <= 300) {
                    textLeft = textStartX + textMaxDisplacement * (value - 100) / 200;
                } else if (value < 100) {
                    textLeft = textStartX;
                } else {
                    textLeft = textEndX;
                }
                if (DebugLog.isDebug) {
                    DebugLog.d("yijun", value + " " + SpecialCollectView.this.toString());
                }
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = 2;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyFinalState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                applyFinalState();
            }

            // Both end and cancel settle on the direction this animator was built for, reapplying
            // the exact resting layout instead of keeping the last animated frame.
            private void applyFinalState() {
                if (isSelected) {
                    showSelectedState();
                    state = 1;
                } else {
                    showUnselectedState();
                    state = 0;
                }
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(400);
        animator.setRepeatCount(0);
        // Selecting decelerates and deselecting accelerates, so the backward run retraces the
        // forward run's timing in reverse.
        if (isSelected) {
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator.setInterpolator(new AccelerateInterpolator());
        }
        animator.start();
    }

    public String getText() {
        return text;
    }

    /**
     * Measures the text and resizes the view to padding plus small icon plus gap plus text, at
     * least minWidth. It then resettles the current selection without animation.
     */
    public void setText(String text) {
        this.text = text;
        float textWidth = textPaint.measureText(this.text);
        this.textWidth = textWidth;
        // In dp this is 10 + 10 + 15 + 6 = 41 plus the text, so any text narrower than 39 dp
        // leaves the width at 80 dp.
        float finalWidth = horizontalPadding * 2 + smallIconSize + textGap + textWidth;
        if (finalWidth < this.minWidth) {
            finalWidth = minWidth;
        }
        // Layout is requested only when the width changes and layout params exist; without params,
        // only the internal width used for drawing changes.
        if (this.width != finalWidth) {
            this.width = finalWidth;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int) width;
                requestLayout();
            }
        }
        updateSelected(selected, false);
    }

    /**
     * With animation, nothing happens unless the selection changes; without animation, the look is
     * always reapplied and redrawn, even for the same value.
     */
    public void updateSelected(boolean selected, boolean animation) {
        if (animation) {
            if (selected != this.selected) {
                this.selected = selected;
                animateToggle(selected);
            }
        } else {
            this.selected = selected;
            if (this.selected) {
                showSelectedState();
                state = 1;
            } else {
                showUnselectedState();
                state = 0;
            }
            invalidate();
        }
    }

    @Override
    public String toString() {
        return "SpecialCollectView{"
                + "mTextLeft=" + textLeft +
                ", mTextMaxDisplacement=" + textMaxDisplacement +
                '}';
    }
}
