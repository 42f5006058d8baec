/*
 * Draws a like toggle with a pop-in bitmap and an expanding ring. On liking it also sends three
 * smaller copies of the like bitmap along curved paths from the center upward, all fading as the
 * main one nears its end. One ObjectAnimator drives setProgress, which updates ring and scale
 * fields and redraws. Three ValueAnimators walk distances along PathMeasures and write positions
 * into arrays that onDraw reads. Paths are built on the first animation from the view center, so
 * onSizeChanged must run first; when the whole set ends the view hides itself with GONE and can
 * animate again.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.animation.CubicBezierInterpolator;

public class LikeAnimationView2 extends View {

    private boolean liked = false;
    // 0-1.0 motion in
    private float progress = 0;

    private Bitmap likeBitmap, unlikeBitmap;
    /**
     * Follower bitmaps for the three paths: medium on the main path, small on the left and tiny on
     * the right.
     */
    private Bitmap tinyBitmap, smallBitmap, mediumBitmap;
    private int centerX, centerY;
    private float radius;

    private Matrix likeMatrix = new Matrix();
    private Matrix unlikeMatrix = new Matrix();

    private Paint likePaint = new Paint();
    private Paint unlikePaint = new Paint();

    private float innerRadius;
    private int likeAlpha = 255;
    private int unlikeAlpha = 255;
    private float ringRadius;
    private float ringStrokeWidth;
    private final float halfFraction = 0.5f;
    private final float threeQuarterFraction = 3 / 4f;
    private final float fullFraction = 1.0f;
    private float likeScale = 1.0f;
    private float unlikeScale = 1.0f;
    private final float unitFraction = 1.0f;
    private Paint ringPaint = new Paint();
    /**
     * Turns a distance along mainPath into a point for the main animator; it is built together
     * with the other two measures in startAnimation.
     */
    private PathMeasure mainMeasure;

    public LikeAnimationView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LikeAnimationView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        int color = 0xFFFF5068;

        unlikePaint.setStyle(Paint.Style.FILL);
        unlikePaint.setColor(color);
        unlikePaint.setStrokeWidth(5);

        likePaint.setStyle(Paint.Style.FILL);
        likePaint.setColor(color);
        likePaint.setStrokeWidth(5);

        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(color);

        bitmapPaint.setStrokeWidth(5);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 300 by 300 view gives radius 150 and innerRadius 50, which set the ring's size range
        // in updateStates.
        radius = Math.min(w, h) / 2f;
        centerX = w / 2;
        centerY = h / 2;

        Bitmap origLike = BitmapFactory.decodeResource(getResources(), R.drawable.dgp);
        Bitmap origUnlike = BitmapFactory.decodeResource(getResources(), R.drawable.dgo);
        likeBitmap = Bitmap.createScaledBitmap(origLike, w, h, true);
        unlikeBitmap = Bitmap.createScaledBitmap(origUnlike, w, h, true);

        // These equal w and h because both bitmaps were just scaled to the view size.
        bitmapWidth = likeBitmap.getWidth();
        bitmapHeight = likeBitmap.getHeight();

        tinyBitmap = Bitmap.createScaledBitmap(origLike, (int) tinyBitmapSize, (int) tinyBitmapSize, true);
        smallBitmap = Bitmap.createScaledBitmap(origLike, (int) smallBitmapSize, (int) smallBitmapSize, true);
        mediumBitmap = Bitmap.createScaledBitmap(origLike, (int) mediumBitmapSize, (int) mediumBitmapSize, true);

        innerRadius = radius / 3f;

        // The half sizes feed computeControlPoints, which places the curve controls relative to
        // the anchor.
        halfWidth = w / 2f;
        halfHeight = h / 2f;

        tinyBitmapSize = w / 5f;
        smallBitmapSize = w / 4f;
        mediumBitmapSize = w / 3f;
    }

    private Paint bitmapPaint = new Paint();
    private float bitmapWidth, bitmapHeight;

    private float tinyBitmapSize = 90f, smallBitmapSize = 100f, mediumBitmapSize = 160f;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (liked) {
            // Followers are drawn only after the main animator has written a position with both
            // coordinates nonzero; before the first path update mainPos holds zeros, and this
            // keeps them from showing at the top-left corner.
            if (mainPos[0] != 0 && mainPos[1] != 0) {
                // All three share alpha, which only the main path listener lowers, so the side
                // bitmaps fade together with the main one.
                drawBitmapAt(canvas, mediumBitmap, mainPos[0], mainPos[1], mediumBitmapSize, bitmapMatrix, alpha);
                drawBitmapAt(canvas, smallBitmap, leftPos[0], leftPos[1], smallBitmapSize, bitmapMatrix, alpha);
                drawBitmapAt(canvas, tinyBitmap, rightPos[0], rightPos[1], tinyBitmapSize, bitmapMatrix, alpha);
            }
            // The like bitmap and ring are painted over the followers.
            drawBitmapScaled(canvas, likeBitmap, likeMatrix, likePaint, likeAlpha, likeScale);

            drawRing(canvas);
        } else {
            drawBitmapScaled(canvas, unlikeBitmap, unlikeMatrix, unlikePaint, unlikeAlpha, unlikeScale);
        }
    }

    private Matrix bitmapMatrix = new Matrix();
    private float[] rightPos = new float[2];
    private float[] leftPos = new float[2];
    private float[] mainPos = new float[2];
    /**
     * Written by the main path listener and read by onDraw for all three followers.
     */
    private int alpha = 255;

    /**
     * The scale parameter works as a size: shifting by half of it centers a bitmap of that width
     * on the given point, and no scaling is applied.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bit, float centerX, float centerY, float scale, Matrix matrix, int alpha) {
        bitmapPaint.setAlpha(alpha);
        matrix.reset();
        matrix.setTranslate(centerX - (scale / 2f), centerY - (scale / 2f));
        canvas.drawBitmap(bit, matrix, bitmapPaint);
    }

    private void drawRing(Canvas canvas) {
        ringPaint.setStrokeWidth(ringStrokeWidth);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
    }

    private void drawBitmapScaled(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint, int alpha, float scale) {
        paint.setAlpha(alpha);
        matrix.reset();

        // Centers the view-sized bitmap, then scales about the view center so it grows and shrinks
        // in place.
        matrix.setTranslate(centerX - bitmapWidth / 2f, centerY - bitmapHeight / 2f);
        matrix.postScale(scale, scale, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Invoked by the animator through the property name progress; it recomputes ring and scale
     * fields and requests a redraw, which postInvalidate allows from any thread.
     */
    public void setProgress(float f) {
        progress = f;
        updateStates();
        postInvalidate();
    }

    /**
     * The ring has radius 1 until 0.5, then grows from innerRadius/2 up to radius while the stroke
     * goes from innerRadius down to 1, and is 0 at exactly 1. The like scale is 0 until 0.5, 1.3
     * at 0.75 and 1 at 1. Progress above 1 leaves the ring as it was and sets the scale to 1.
     */
    private void updateStates() {
        // ring anim
        if (0f <= progress && progress < halfFraction) { //halfFraction = 0.5
            ringRadius = 1f;
            ringStrokeWidth = 1f;
        } else if (halfFraction <= progress && progress < fullFraction) { //fullFraction = 1
            ringRadius = interpolate(progress, halfFraction, fullFraction, innerRadius/2f, radius);
            ringStrokeWidth = interpolate(progress, halfFraction, fullFraction, innerRadius, 1f);
        } else if (progress == fullFraction) {
            ringRadius = 0f;
            ringStrokeWidth = 0f;
        }

        // bitmap scale
        if (0f <= progress && progress < halfFraction) {
            likeAlpha = 255;
            likeScale = 0f;
        } else if (halfFraction <= progress && progress < threeQuarterFraction) {
            likeScale = interpolate(progress, halfFraction, threeQuarterFraction, 0f, 1.3f);
        } else if (threeQuarterFraction <= progress && progress <= fullFraction) {
            likeScale = interpolate(progress, threeQuarterFraction, unitFraction, 1.3f, 1f);
        } else {
            likeScale = 1f;
        }
    }

    public void setLike(boolean like) {
        this.liked = like;
        if (like) {
            startAnimation();
        } else {
            setLikeWithoutAnimation(false);
        }
    }

    /**
     * Progress 0 sets ring radius and stroke to 1 and like scale to 0; with like false only the
     * unlike bitmap is drawn.
     */
    public void setLikeWithoutAnimation(boolean like) {
        this.liked = like;
        setProgress(0f);
    }

    private PathMeasure leftMeasure, rightMeasure;

    private boolean animating = false;
    /**
     * Sets liked even while an animation runs, then returns, so only one set runs at a time until
     * onAnimationEnd clears the flag.
     */
    public void startAnimation() {
        this.liked = true;
        if (animating) return;
        animating = true;

        // Paths and measures are built once, from centerX and centerY at the first call, and
        // reused afterwards; later size changes do not rebuild them.
        if (mainPath == null || leftPath == null || rightPath == null) {
            buildPaths(centerX, centerY);
            mainMeasure = new PathMeasure(mainPath, false);
            leftMeasure = new PathMeasure(leftPath, false);
            rightMeasure = new PathMeasure(rightPath, false);
        }

        AnimatorSet set = new AnimatorSet();

        // Runs 1600 ms from the moment the set starts.
        ObjectAnimator ringAndScaleAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        ringAndScaleAnimator.setDuration(1600);
        ringAndScaleAnimator.setInterpolator(new CubicBezierInterpolator(0.17f, 0.89f, 0.32f, 1.27f));
        ringAndScaleAnimator.setRepeatMode(ValueAnimator.RESTART);

        // Animates the distance along the path from 0 to its full length over 600 ms at constant
        // speed, so the bitmap moves evenly along the curve.
        ValueAnimator mainAnimate = ValueAnimator.ofFloat(0f, mainMeasure.getLength());
        int mainDuration = 600;
        mainAnimate.setDuration(mainDuration);
        mainAnimate.setRepeatMode(ValueAnimator.RESTART);
        mainAnimate.setInterpolator(new LinearInterpolator());
        mainAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float totalLength = mainMeasure.getLength();
            // fade out over the last 40% of the path
            float threshold = totalLength * 0.6f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (Float) (animation.getAnimatedValue());
                if (animatorValue > threshold) {
                    // For a path 200 long the threshold is 120, and a value of 160 gives alpha
                    // (int) 127.5 = 127, falling to 0 at the end.
                    alpha = (int) interpolate(animatorValue, threshold, totalLength, 255f, 0f);
                } else {
                    alpha = 255;
                }
                // Only the position is needed, so the tangent output is null.
                mainMeasure.getPosTan(animatorValue, mainPos, null);

            }
        });


        ValueAnimator leftAnimate = ValueAnimator.ofFloat(0f, leftMeasure.getLength());
        leftAnimate.setDuration(mainDuration);
        leftAnimate.setRepeatMode(ValueAnimator.RESTART);
        leftAnimate.setInterpolator(new LinearInterpolator());
        leftAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (Float) (animation.getAnimatedValue());
                leftMeasure.getPosTan(animatorValue, leftPos, null);
            }
        });

        ValueAnimator rightAnimate = ValueAnimator.ofFloat(0f, rightMeasure.getLength());
        rightAnimate.setDuration(mainDuration);
        rightAnimate.setRepeatMode(ValueAnimator.RESTART);
        rightAnimate.setInterpolator(new LinearInterpolator());
        rightAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (Float) (animation.getAnimatedValue());
                rightMeasure.getPosTan(animatorValue, rightPos, null);
            }
        });

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires when the whole set is done. The path animators run from 250 ms to 850 ms,
                // so the end comes when the 1600 ms scale animator finishes. Hiding the view ends
                // the effect, and clearing the flag lets the next startAnimation run.
                setVisibility(GONE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // after(250) delays the three path animators by 250 ms, while the ring and scale animator
        // plays from the start.
        set.play(mainAnimate).with(leftAnimate).with(rightAnimate).after(250);
        set.play(ringAndScaleAnimator);
        set.start();
    }

    public static float interpolate(float current, float startV, float endV, float startResult, float endResult) {
        return startResult + (current - startV) / (endV - startV) * (endResult - startResult);
    }

    private float halfWidth, halfHeight;
    /**
     * These are static, so all instances share them; buildPaths reads them right after
     * computeControlPoints fills them.
     */
    private static final float[] ctrlPointLeft = new float[2];
    private static final float[] ctrlPointRight = new float[2];
    private static final float[] anchorPoint = new float[2];

    /**
     * For an anchor at the center of a 300 by 300 view, the controls are (0, 0) and (300, 0) and
     * the end is (150, -150), above the top edge, so the main curve bulges sideways and rises out
     * of view.
     */
    private void computeControlPoints(float anchorX, float anchorY) {
        ctrlPointLeft[0] = anchorX - halfWidth;
        ctrlPointLeft[1] = anchorY - halfHeight;
        ctrlPointRight[0] = anchorX + halfWidth;
        ctrlPointRight[1] = anchorY - halfHeight;
        anchorPoint[0] = anchorX;
        anchorPoint[1] = anchorY - halfHeight * 2;
    }

    private Path mainPath, leftPath, rightPath;
    private void buildPaths(float anchorX, float anchorY) {
        computeControlPoints(anchorX, anchorY);
        mainPath = new Path();
        mainPath.moveTo(anchorX, anchorY);
        mainPath.cubicTo(ctrlPointLeft[0], ctrlPointLeft[1], ctrlPointRight[0], ctrlPointRight[1], anchorPoint[0], anchorPoint[1]);

        leftPath = new Path();
        leftPath.moveTo(anchorX, anchorY);
        float factorLeftThreshold = 0.55f;
        // The 0.55 factor multiplies absolute y coordinates, not offsets from the anchor; in the
        // 300 by 300 example the curve runs from (150, 150) through controls (150, 0) and (0, 0)
        // to (0, -82.5).
        leftPath.cubicTo(anchorX, ctrlPointLeft[1], ctrlPointLeft[0], ctrlPointLeft[1] * factorLeftThreshold, ctrlPointLeft[0], anchorPoint[1] * factorLeftThreshold);

        rightPath = new Path();
        rightPath.moveTo(anchorX, anchorY);
        float factorRightThreshold = 0.55f;
        // Mirror of the left path: in the same example it ends at (300, -82.5).
        rightPath.cubicTo(anchorX, ctrlPointRight[1], ctrlPointRight[0], ctrlPointRight[1] * factorRightThreshold, ctrlPointRight[0], anchorPoint[1] * factorRightThreshold);
    }

}
