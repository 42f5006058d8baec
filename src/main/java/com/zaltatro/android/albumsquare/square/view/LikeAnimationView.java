/*
 * Draws a like toggle. When not liked it shows one bitmap at its set scale. When liked it draws
 * six circles moving outward, a second bitmap that pops in with an overshoot, and a ring that
 * grows while its stroke thins. Two ObjectAnimators drive the public setProgress and setProgress2
 * setters by property name, updateStates turns both values into radii, scales and distances, and
 * onDraw reads those fields. The size fields come from onSizeChanged, which must run before
 * drawing.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.animation.CubicBezierInterpolator;

public class LikeAnimationView extends View {

    /**
     * Decides which branch of onDraw runs; setLike, setLikeWithoutAnimation and startAnimation all
     * write it.
     */
    private boolean liked = false;
    // 0-1.0 motion in
    private float progress = 0;
    // 0-1.0 out
    private float progress2 = 0;
    private final Paint circlePaint = new Paint();
    /**
     * Final distance of the particle centers from the view center, set to 1.25 times the radius in
     * onSizeChanged; particleDistance moves from 0 up to it.
     */
    private float maxOffset;
    private float particleDistance = 0;

    private Bitmap likeBitmap, unlikeBitmap;
    private float bitmapWidth, bitmapHeight;
    private int centerX, centerY;
    private float radius;
    private float startRadius;
    /**
     * Starts at 26 but is overwritten with a value between startRadius and 0 on every progress2
     * update.
     */
    private float particleRadius = 26;

    private Matrix likeMatrix = new Matrix();
    private Matrix unlikeMatrix = new Matrix();

    private Paint likePaint = new Paint();
    private Paint unlikePaint = new Paint();

    private float midRadius;
    private int likeAlpha = 255;
    private int unlikeAlpha = 255;
    private float ringRadius;
    private float strokeWidth;
    private final float midFraction = 0.5f;
    private final float lateFraction = 3 / 4f;
    private final float endFraction = 1.0f;
    private float likeScale = 1.0f;
    private float unlikeScale = 1.0f;
    private final float maxFraction = 1.0f;
    private Paint ringPaint = new Paint();

    public LikeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LikeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0xFFFF5068);

        unlikePaint.setStyle(Paint.Style.FILL);
        unlikePaint.setColor(0xFFFF5068);
        unlikePaint.setStrokeWidth(5);
        unlikePaint.setAntiAlias(true);

        likePaint.setStyle(Paint.Style.FILL);
        likePaint.setColor(0xFFFF5068);
        likePaint.setStrokeWidth(5);
        likePaint.setAntiAlias(true);

        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFF5068);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the shorter side, so a 300 by 200 view gives radius 100, midRadius 33.3, maxOffset
        // 125 and startRadius 40.
        radius = Math.min(w, h) / 2f;
        centerX = w / 2;
        centerY = h / 2;

        Bitmap origLike = BitmapFactory.decodeResource(getResources(), R.drawable.dgp);
        Bitmap origUnlike = BitmapFactory.decodeResource(getResources(), R.drawable.dgo);

        // 创建缩放后的 Bitmap 对象，宽高与视图一致
        likeBitmap = Bitmap.createScaledBitmap(origLike, w, h, true);
        unlikeBitmap = Bitmap.createScaledBitmap(origUnlike, w, h, true);

        // Both bitmaps were just scaled to w by h, so these equal the view size and let
        // drawBitmapScaled center either bitmap.
        bitmapWidth = likeBitmap.getWidth();
        bitmapHeight = likeBitmap.getHeight();

        midRadius = radius / 3f;
        maxOffset = radius * 1.25f;

        startRadius = radius / 2.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Particles go first so the like bitmap and the ring are painted over them.
        if (liked) {
            drawParticles(canvas);
            drawBitmapScaled(canvas, likeBitmap, likeMatrix, likePaint, likeAlpha, likeScale);
            drawRing(canvas);
        } else {
            drawBitmapScaled(canvas, unlikeBitmap, unlikeMatrix, unlikePaint, unlikeAlpha, unlikeScale);
        }
    }

    private void drawRing(Canvas canvas) {
        ringPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
    }

    private void drawBitmapScaled(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint, int alpha, float scale) {
        paint.setAlpha(alpha);
        matrix.reset();

        // Translating by half the bitmap size puts its middle on the view center, and postScale
        // then scales about that same point, so scale 0 shrinks it to nothing in place and 1.3
        // enlarges it evenly on all sides.
        matrix.setTranslate(centerX - bitmapWidth / 2f, centerY - bitmapHeight / 2f);
        matrix.postScale(scale, scale, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private void drawParticles(Canvas canvas) {
        int num = 6;

        for (int i = 0; i < num; i++) {
            // Angles step by 60 degrees starting at -30, giving -30, 30, 90, 150, 210 and 270;
            // since canvas y grows downward, 90 degrees lands straight below the center.
            double radian = ((i - 0.5) * 60) * Math.PI / 180;
            double cos = Math.cos(radian);
            double sin = Math.sin(radian);

            int x = (int) (centerX + particleDistance * cos);
            int y = (int) (centerY + particleDistance * sin);

            canvas.drawCircle(x, y, particleRadius, circlePaint);
        }
    }

    /**
     * Only stores the value, with no recompute or redraw, so a new progress shows once
     * setProgress2 runs. The animator finds this setter through the property name progress, so
     * renaming it stops the ring and scale motion.
     */
    public void setProgress(float f) {
        progress = f;
    }

    /**
     * Called by the progress2 animator; recomputes all drawn state from both progress values and
     * requests a redraw, which postInvalidate allows from any thread.
     */
    public void setProgress2(float f) {
        progress2 = f;
        updateStates();
        postInvalidate();
    }

    /**
     * The ring stays at radius 1 and stroke 1 for the first half, then grows from midRadius/2 to
     * radius while the stroke thins from midRadius to 1, and is 0 at exactly 1. For radius 150,
     * progress 0.75 gives ringRadius 25 + 0.5 × 125 = 87.5 and stroke 25.5. Progress above 1
     * leaves the ring unchanged and sends likeScale to 1.
     */
    private void updateStates() {
        // ring anim
        if (0f <= progress && progress < midFraction) { //midFraction = 0.5
            ringRadius = 1f;
            strokeWidth = 1f;
        } else if (midFraction <= progress && progress < endFraction) { //endFraction = 1
            ringRadius = interpolate(progress, midFraction, endFraction, midRadius/2f, radius);
            strokeWidth = interpolate(progress, midFraction, endFraction, midRadius, 1f);
        } else if (progress == endFraction) {
            ringRadius = 0f;
            strokeWidth = 0f;
        }

        // bitmap scale
        if (0f <= progress && progress < midFraction) {
            likeAlpha = 255;
            likeScale = 0f;
        } else if (midFraction <= progress && progress < lateFraction) {
            // Rises from 0 at 0.5 to 1.3 at 0.75, for example 0.65 at 0.625; the next branch
            // brings it back to 1 at 1.0, giving a pop with overshoot.
            likeScale = interpolate(progress, midFraction, lateFraction, 0f, 1.3f);
        } else if (lateFraction <= progress && progress <= endFraction) {
            likeScale = interpolate(progress, lateFraction, maxFraction, 1.3f, 1f);
        } else {
            likeScale = 1f;
        }

        // particle anim
        if (0f <= progress2 && progress2 <= 1f) { //maxFraction = 1.0f
            // Particles travel out while shrinking: at progress2 0.5 they sit at half of maxOffset
            // with half of startRadius.
            particleDistance = interpolate(progress2, 0f, maxFraction, 0f, maxOffset);
            particleRadius = interpolate(progress2, 0f, maxFraction, startRadius, 0f);
        }
    }

    /**
     * Liking animates, while unliking jumps straight to the end state.
     */
    public void setLike(boolean like) {
        this.liked = like;
        if (like) {
            startAnimation();
        } else {
            setLikeWithoutAnimation(false);
        }
    }

    public void setLikeWithoutAnimation(boolean like) {
        this.liked = like;
        // Progress 1 puts the ring at radius 0 and the like scale at 1, and progress2 1 puts the
        // particles at maxOffset with radius 0, the same state a finished animation leaves.
        setProgress(1f);
        setProgress2(1f);
    }

    /**
     * Both animators start together: progress runs 1334 ms and progress2 runs 1666 ms. Redraws
     * come only from setProgress2, so the last frame is drawn when progress2 reaches 1. Each call
     * builds and starts a new set.
     */
    public void startAnimation() {
        this.liked = true;

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator ringAndScaleAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        ringAndScaleAnimator.setDuration(1334);
        ringAndScaleAnimator.setInterpolator(new CubicBezierInterpolator(0.17f, 0.89f, 0.32f, 1.27f));
        ringAndScaleAnimator.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator buffetAnimator = ObjectAnimator.ofFloat(this, "progress2", 0f, 1f);
        buffetAnimator.setDuration(1666);
        buffetAnimator.setInterpolator(new CubicBezierInterpolator(0.14f, 1.0f, 0.34f, 1.0f));
        buffetAnimator.setRepeatMode(ValueAnimator.RESTART);

        set.playTogether(ringAndScaleAnimator, buffetAnimator);
        set.start();
    }

    /**
     * Linear map that returns startResult when current equals startV and endResult when it equals
     * endV, and extrapolates outside that range; interpolate(0.75, 0.5, 1, 0, 10) is 5.
     */
    public static float interpolate(float current, float startV, float endV, float startResult, float endResult) {
        return startResult + (current - startV) / (endV - startV) * (endResult - startResult);
    }
}
