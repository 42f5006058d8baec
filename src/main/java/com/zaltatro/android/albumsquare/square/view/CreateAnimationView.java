/*
 * Draws a blue rounded hexagon around a disc with a white plus sign, animated through one float
 * progress in [0, 1] that is split into three phases. The ObjectAnimators built in startAnimation
 * call setProgress each frame through the "progress" property. setProgress maps progress to
 * rotations and scales in updateArcAngles and then requests a redraw. onDraw rebuilds both paths
 * from the current center and those values on every frame. Phase one turns and grows the hexagon
 * while shrinking the disc, phase two holds, and phase three keeps turning and reverses the
 * scaling back to the starting size.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.animation.CubicBezierInterpolator;
import com.zaltatro.common.utils.DisplayUtils;

public class CreateAnimationView extends View {
    // -------- 绘制相关变量 --------

    private int cornerRadius = DisplayUtils.dpToPx(getContext(), 6.0f);
    //多边形边数
    private int segmentCount = 6;

    private int crossColor = 0xFFFFFFFF;
    /**
     * Replaced in initPaints by 16 dp before any drawing happens.
     */
    private int crossLength = 44;
    private int crossStrokeWidth = 8;

    /**
     * Base radius of 25 dp, drawn multiplied by circleScale.
     */
    private int circleRadius;
    // 面的大小半径
    private int arcRadius;

    private int arcColor = 0xFF0090FF;

    // -------- 动画进度变量 --------
    private int crossRotation;
    /**
     * In degrees, running 0, 120, 240; each is a multiple of the hexagon's 60-degree symmetry, so
     * the shape looks the same at every phase boundary.
     */
    private int arcRotation;

    private float circleScale = 1.0f;
    //正多边形半径缩小(扩大)比例
    private float pathRadiusFactor = 0.8f;
    //动画总进度 [start, end]
    private float startProgress;
    private float phase1End;
    private float phase2End;
    private float phase3End;
    private float progress;

    private Paint crossPaint;
    private Paint arcPaint;

    private Path crossPath;
    private Path arcPath;

    private Matrix crossMatrix;
    private Matrix arcMatrix;

    /**
     * SRC mode replaces the destination pixels with this paint's color instead of blending with
     * them.
     */
    private Paint clearPaint;

    /**
     * Integer halves, so an odd size rounds down; for example, a width of 101 gives 50.
     */
    private int centerX;
    private int centerY;

    public CreateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CreateAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        crossPath = new Path();
        crossPaint = new Paint();
        crossMatrix = new Matrix();

        crossPaint.setColor(crossColor);
        crossPaint.setStrokeWidth(crossStrokeWidth);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);

        clearPaint = new Paint();
        clearPaint.setColor(arcColor);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        arcPaint = new Paint();
        arcPath = new Path();
        arcMatrix = new Matrix();

        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Rounds the hexagon's corners; cornerRadius comes from a field initializer, which runs
        // after the View constructor, so getContext is already set.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
        arcPaint.setPathEffect(cornerPathEffect);
        arcPaint.setStrokeWidth(5f);
        arcPaint.setDither(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);

        // Converted from dp so the shapes keep the same physical size across screen densities.
        circleRadius = DisplayUtils.dpToPx(getContext(), 25.f);
        arcRadius = DisplayUtils.dpToPx(getContext(), 26.f);
        crossLength = DisplayUtils.dpToPx(getContext(), 16.f);
        crossStrokeWidth = DisplayUtils.dpToPx(getContext(), 3.f);
        crossPaint.setStrokeWidth(crossStrokeWidth);

        startProgress = 0f;

        // These boundaries equal each animator's share of the 2600 ms total: 800/2600 ≈ 0.3077 and
        // 1800/2600 ≈ 0.6923.
        phase1End = 0.30769232f;
        phase2End = 0.6923077f;
        phase3End = 1f;
        setBackground(getResources().getDrawable(R.drawable.dg4));

    }

    private void buildPolygonPath() {
        // With fewer than three sides there is no polygon, and the previous path is kept.
        if (segmentCount < 3) {
            return;
        }

        arcPath.reset();

        // Runs to segmentCount inclusive, so the last vertex repeats the first one at a full turn
        // before close.
        for (int i = 0; i <= segmentCount; ++i) {
            // 第 i 个顶点的角度(以 π 为单位)
            final double angle = 2.0F / segmentCount * i;
            // 减去 0.5π,使第一个顶点位于正上方
            final float v = Double.valueOf((angle - 0.5) * Math.PI).floatValue();

            // With segmentCount 6 and i = 1, angle = 1/3 and v = -π/6, so the point is at cx +
            // 0.866r, cy - 0.5r, the upper-right vertex; r grows or shrinks with pathRadiusFactor.
            final float x = centerX + Double.valueOf(arcRadius * pathRadiusFactor * Math.cos(v)).floatValue();
            final float y = centerY + Double.valueOf(arcRadius * pathRadiusFactor * Math.sin(v)).floatValue();

            if (i == 0) {
                arcPath.moveTo(x, y);
            } else {
                arcPath.lineTo(x, y);
            }
        }

        arcPath.close();
    }

    private void buildCrossPath() {
        crossPath.reset();
        final float l = crossLength / 2.0F;
        crossPath.moveTo(centerX, centerY - l);
        crossPath.lineTo(centerX, centerY + l);

        crossPath.moveTo(centerX - l, centerY);
        crossPath.lineTo(centerX + l, centerY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        updateArcAngles();
        postInvalidate();
    }

    private void updateArcAngles() {
        // Each phase maps progress into its own range; progress outside [0, 1] leaves every value
        // unchanged.
        if (startProgress <= progress && progress < phase1End) {
            // --------- phase1 start ---------
            this.crossRotation = (int) lerp(progress, startProgress, phase1End, 0f, 90f);
            // At progress 0.15 the fraction is 0.15 / 0.3077 ≈ 0.4875, so arcRotation 58.5
            // truncates to 58, crossRotation to 43, and circleScale and pathRadiusFactor both come
            // out near 0.90.
            this.arcRotation = (int) lerp(progress, startProgress, phase1End, 0f, 120f);
            this.circleScale = lerp(progress, startProgress, phase1End, 1.f, 0.8f);
            this.pathRadiusFactor = lerp(progress, startProgress, phase1End, 0.8f, 1.0f);
            // --------- phase1 end ---------
        } else if (phase1End <= progress && progress < phase2End) {
            // --------- phase2 start ---------
            this.crossRotation = 90;
            // Holds phase one's end values, so the shape rests during the 1000 ms linear segment.
            this.arcRotation = 120;
            this.circleScale = 0.8f;
            this.pathRadiusFactor = 1.0f;
            // --------- phase2 end ---------
        } else if (phase2End <= progress && progress <= phase3End) {
            // --------- phase3 start ---------
            this.crossRotation = (int) lerp(progress, phase2End, phase3End, 90f, 180f);
            // Continues from 120 to 240, and the plus from 90 to 180, so nothing jumps at the
            // boundary.
            this.arcRotation = (int) lerp(progress, phase2End, phase3End, 120f, 240f);
            this.circleScale = lerp(progress, phase2End, phase3End, 0.8f, 1f);
            this.pathRadiusFactor = lerp(progress, phase2End, phase3End, 1.0f, 0.8f);
            // --------- phase3 end ---------
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disc is drawn first, the hexagon fill over it, and the plus last so that it stays on
        // top.
        super.onDraw(canvas);
        // 中点的圆
        drawCenterCircle(canvas, clearPaint, circleScale);
        // 绘制正多边形边框
        drawArc(canvas, arcPaint, arcPath, arcRotation, pathRadiusFactor, arcMatrix);
        // 绘制加号
        drawCross(canvas, crossPaint, crossPath, crossRotation, crossMatrix);
        // 限制动画区域
        canvas.clipPath(arcPath);
    }

    private void drawCross(Canvas canvas, Paint crossPaint, Path crossPath, float crossRotation, Matrix matrix) {
        // Rebuilt each frame because transform rotates the path in place; otherwise the rotations
        // would add up.
        buildCrossPath();
        matrix.reset();
        matrix.setRotate(crossRotation, centerX, centerY);
        crossPath.transform(matrix);
        canvas.drawPath(crossPath, crossPaint);
    }

    private void drawCenterCircle(Canvas canvas, Paint circlePaint, float circleScale) {
        // For example, 25 dp at scale 0.8 draws a radius of 20 dp.
        canvas.drawCircle(centerX, centerY, circleRadius * circleScale, circlePaint);
    }

    private void drawArc(Canvas canvas, Paint arcPaint, Path arcPath, float rotateAngle, float pathRadiusFactor, Matrix matrix) {
        // buildPolygonPath reads the pathRadiusFactor field and recenters the path before it is
        // rotated.
        buildPolygonPath();
        matrix.reset();
        matrix.setRotate(rotateAngle, centerX, centerY);
        arcPath.transform(matrix);
        canvas.drawPath(arcPath, arcPaint);
    }

    public static float lerp(float t, float source1, float target1, float source2, float target2) {
        // Maps t linearly from [source1, target1] onto [source2, target2] with no clamping.
        return source2 + (t - source1) / (target1 - source1) * (target2 - source2);
    }

    public void startAnimation() {
        // Resets to the start pose so the view matches the first animator's start value before the
        // set runs.
        setProgress(0);
        AnimatorSet animatorSet = new AnimatorSet();

        // Three animators over the one "progress" property play back to back: 800 ms eased, 1000
        // ms linear, 800 ms eased.
        ObjectAnimator objectAnimator0 = ObjectAnimator.ofFloat(this, "progress", startProgress, phase1End);
        objectAnimator0.setDuration(800);
        objectAnimator0.setInterpolator(new CubicBezierInterpolator(0.48f, 0.04f, 0.52f, 0.96f));

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(this, "progress", phase1End, phase2End);
        objectAnimator1.setDuration(1000);
        objectAnimator1.setInterpolator(new LinearInterpolator());

        ObjectAnimator objectAnimatorNext = ObjectAnimator.ofFloat(this, "progress", phase2End, phase3End);
        objectAnimatorNext.setDuration(800);
        objectAnimatorNext.setInterpolator(new CubicBezierInterpolator(0.48f, 0.04f, 0.52f, 0.96f));

        animatorSet.playSequentially(objectAnimator0, objectAnimator1, objectAnimatorNext);
        animatorSet.start();
    }
}
