/*
 * Draws a blue disc with a white plus sign that, in two timed stages, first shrinks and then
 * stretches into a pill-shaped bar that fades in a caption. setProgress1 and setProgress2 are
 * called each frame by the animators in startAnimation through the "progress1" and "progress2"
 * property names. Each one stores its progress, recomputes the geometry in updateStrokeWidth or
 * updateArcAndAlpha, and asks for a redraw, while onDraw only reads those fields. Every size
 * scales from the height captured in onSizeChanged. Stage two starts from the radius that stage
 * one left behind.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.base.animation.CubicBezierInterpolator;

public class AlbumUseMusicCreateAnimationView extends View {
    private Matrix rotateMatrix;

    /**
     * Stage one scales the radius, cross length and stroke width by this factor; with a height of
     * 100 the radius goes from 50 to 36.
     */
    private final float shrinkRatio = 0.72f;
    private final int defaultStrokeWidth = 8;
    private float strokeWidth = defaultStrokeWidth;
    //动画1进度[0, 1]
    private float progress1Value;
    //动画2进度[0, 1]
    private float progress2Value;
    private float centerX;
    private float centerY;
    private float rotation = 0f;
    private float arcWidth = 0f;

    /**
     * Target width of the bar at the end of stage two: the caption width plus one diameter, or the
     * view width when there is no caption.
     */
    private float fullTextWidth;

    private int circleColor = 0xFF0090FF;
    private Paint circlePaint;
    private Paint strokePaint;
    private Path crossPath;
    private TextPaint textPaint;
    private String text;
    private int textAlpha;
    private RectF arcBounds;

    /**
     * Set by startAnimation and cleared only when the set ends, so repeated calls during the 1500
     * ms delay or the run are ignored.
     */
    private boolean animating = false;

    public AlbumUseMusicCreateAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public AlbumUseMusicCreateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        crossPath = new Path();

        strokePaint = new Paint();
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        rotateMatrix = new Matrix();

        textPaint = new TextPaint();
        textPaint.setTextSize(50);
        textPaint.setColor(0xffffff);
    }

    private float width;
    private float height;
    private float radius;
    private float crossLength;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        centerX = width / 2.0f;
        // The radius starts at half the height, so the disc fills the view vertically, and centerY
        // shares that value.
        radius = centerY = height / 2.0f;
        crossLength = height / 2.5f;
        if (TextUtils.isEmpty(text)) {
            fullTextWidth = width;
        } else {
            fullTextWidth = textPaint.measureText(text) + radius * 2.f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // progress2Value is positive only after setProgress2, which has already built arcBounds,
        // so this branch never draws a missing rect.
        if (progress2Value > 0) {
            // The corner radius equals the half-height, so the bar's ends are semicircles that
            // match the disc.
            canvas.drawRoundRect(arcBounds, radius, radius, circlePaint);
            // Keeps the disc tangent to the bar's left end. For example, a width of 300, an
            // arcWidth of 200 and a radius of 36 give x = 150 - 100 + 36 = 86.
            drawCircleAt(canvas, circlePaint, radius, centerX - arcWidth / 2.0f + radius, centerY);
            drawRotatedPath(canvas, strokePaint, crossPath, rotation, rotateMatrix,
                    centerX - arcWidth / 2.0f + radius, centerY);
            drawText(canvas, centerX + radius/1.8f, centerY);
        } else {
            drawCircleAt(canvas, circlePaint, radius, centerX, centerY);
            drawRotatedPath(canvas, strokePaint, crossPath, rotation, rotateMatrix, centerX, centerY);
        }
    }

    private void drawText(Canvas canvas, float x, float y) {
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Turns the vertical center into a baseline: with top -40 and bottom 10, baseline = y
            // - (-30)/2 = y + 15, so the glyphs sit centered on y.
            int baseline = (int) (y - (fontMetricsInt.bottom + fontMetricsInt.top) / 2);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x, baseline, textPaint);
        }
    }

    private void drawRotatedPath(Canvas canvas, Paint paint, Path path, float rotate, Matrix matrix, float centerX, float centerY) {
        // Rebuilt every frame because Path.transform rotates the path in place, and reusing it
        // would stack each frame's rotation onto the last.
        buildCross(centerX, centerY);
        matrix.reset();
        matrix.setRotate(rotate, centerX, centerY);
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    private void buildCross(float centerX, float centerY) {
        crossPath.reset();
        final float l = crossLength / 2.0F;
        crossPath.moveTo(centerX, centerY - l);
        crossPath.lineTo(centerX, centerY + l);

        crossPath.moveTo(centerX - l, centerY);
        crossPath.lineTo(centerX + l, centerY);
    }

    private void drawCircleAt(Canvas canvas, Paint paint, float radius, float centerX, float centerY) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public static float lerp(float t, float source1, float target1, float source2, float target2) {
        // Maps t linearly from [source1, target1] onto [source2, target2] with no clamping;
        // lerp(0.5, 0, 1, 8, 5.76) = 6.88. A zero-length source range divides by zero.
        return source2 + (t - source1) / (target1 - source1) * (target2 - source2);
    }

    public void setText(String text) {
        this.text = text;
        // Same final bar width as onSizeChanged, where one diameter equals the view height.
        fullTextWidth = TextUtils.isEmpty(text) ? width : textPaint.measureText(text) + height;
        invalidate();
    }

    /**
     * Changes only the paint; fullTextWidth is not remeasured until setText or onSizeChanged runs.
     */
    public void setTextSize(int size) {
        if (textPaint != null) {
            textPaint.setTextSize(size);
        }
    }

    public void setTextColor(int color) {
        if (textPaint != null) {
            textPaint.setColor(color);
        }
    }

    public void setProgress1(float progress1Value) {
        this.progress1Value = progress1Value;
        // Zeroing progress2 sends onDraw down the centered-disc branch.
        this.progress2Value = 0;
        updateStrokeWidth();
        postInvalidate();
    }

    public void setProgress2(float progress2Value) {
        this.progress2Value = progress2Value;
        // Marks stage one as done; the radius, cross length and stroke keep whatever
        // updateStrokeWidth last set.
        this.progress1Value = 1;
        updateArcAndAlpha();
        postInvalidate();
    }

    private void updateStrokeWidth() {
        // Values outside [0, 1] leave the geometry as it was.
        if (0.0f <= progress1Value && progress1Value <= 1.0f) {
            radius = lerp(progress1Value, 0.0f, 1.0f, height / 2.f, height / 2.0f * shrinkRatio);
            crossLength = lerp(progress1Value, 0.0f, 1.0f, height / 2.5f, height / 2.5f * shrinkRatio);
            strokeWidth = lerp(progress1Value, 0.0f, 1.0f, defaultStrokeWidth, defaultStrokeWidth * shrinkRatio);
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    private void updateArcAndAlpha() {
        // At exactly 0 the bar is just the disc's diameter and the rotation is kept.
        if (0.0f == progress2Value) {
            // 0
            arcWidth = radius * 2.0f;
        } else if (0.0f < progress2Value && progress2Value <= 1.0f) {
            // 0-1
            arcWidth = lerp(progress2Value, 0.0f, 1.0f, radius * 2.0f, fullTextWidth);
            // Turns the plus a quarter turn counterclockwise, which makes it look the same at the
            // end as at the start.
            rotation = lerp(progress2Value, 0.0f, 1.0f, 0f, -90);
        }
        arcBounds = new RectF(centerX - arcWidth / 2.0f, centerY - radius, centerX + arcWidth / 2.0f, centerY + radius);

        // The text stays hidden for the first half. For example, 0.75 gives (0.75 - 0.5) / 0.5 *
        // 255 = 127.5, which is truncated to 127.
        if (0.0f <= progress2Value && progress2Value <= 0.5f) {
            textAlpha = 0;
        } else if (0.5f <= progress2Value && progress2Value <= 1.0f) {
            textAlpha = (int) lerp(progress2Value, 0.5f, 1.0f, 0f, 255);
        }
        textPaint.setAlpha(textAlpha);
    }

    public void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;

        AnimatorSet animatorSet = new AnimatorSet();
        // The property name makes the animator call setProgress1 each frame; the set plays 300 ms
        // of shrinking, then 600 ms of stretching.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "progress1", 0.0f, 1.0f);
        animator1.setDuration(300L);
        animator1.setInterpolator(new CubicBezierInterpolator(0.42f, 0.0f, 1.0f, 1.0f));
        animator1.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "progress2", 0.0f, 1.0f);
        animator2.setDuration(600L);
        animator2.setInterpolator(new CubicBezierInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
        animator2.setRepeatMode(ValueAnimator.RESTART);

        animatorSet.playSequentially(animator1, animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Both stages wait 1.5 s after the call before they start.
        animatorSet.setStartDelay(1500L);
        animatorSet.start();
    }
}
