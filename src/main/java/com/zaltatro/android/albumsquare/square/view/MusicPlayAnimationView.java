/*
 * Layout with a round album image that spins slowly and two dot images that float up along a curve
 * while they grow, tilt and fade. start() captures dotView2's position once, starts the endless
 * rotation and launches two identical dot animations, the second delayed by 1500 ms. stop() ends
 * all three animators and clears started, so the next start() builds new ones. The dot path comes
 * from BezierEvaluator, and the started and firstLaunch flags decide whether start() does anything
 * and whether it re-reads the anchor.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.tabting.rclayout.RoundImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

public class MusicPlayAnimationView extends RelativeLayout {

    //region 变量
    private ImageView dotView1, dotView2, dotView3;
    private RoundImageView albumImage;

    /**
     * Anchor for every dot path, read from dotView2 on the first start() only. Later starts reuse
     * it because the path animation has moved the dots away with setX and setY by then.
     */
    private float startX;
    private float startY;
    private ObjectAnimator rotationAnimator;


    private AnimatorSet firstDotSet;
    private AnimatorSet secondDotSet;
    /**
     * Makes a repeated start() a no-op, so animators are not stacked on the same views.
     */
    private boolean started = false;
    private boolean firstLaunch = true;
    //endregion

    //region 初始化相关
    public MusicPlayAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public MusicPlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bi, this, true);
        albumImage = (RoundImageView) findViewById(R.id.eqy);
        dotView1 = (ImageView) findViewById(R.id.eqx);
        dotView2 = (ImageView) findViewById(R.id.eqz);
        dotView3 = (ImageView) findViewById(R.id.er0);
    }
    //endregion

    //region 对外方法
    public void setAlbumDrawable(Drawable b) {
        if (b != null && albumImage != null)
            albumImage.setImageDrawable(b);
    }

    public void setAlbumBitmap(Bitmap b) {
        if (b != null && albumImage != null)
            albumImage.setImageBitmap(b);
    }

    public ImageView getAlbumIv() {
        return albumImage;
    }

    public void startRotation(ImageView v) {
        // One full turn every 20 s, repeating with no end; only stop() ends it.
        rotationAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        rotationAnimator.setDuration(20000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.start();
    }

    public void start() {
        if (!started) {
            if (firstLaunch) {
                startX = dotView2.getX();
                startY = dotView2.getY();
            }
            startRotation(albumImage);
            // Both dots follow the path built from dotView2's anchor. The 1500 ms delay is half of
            // the 3000 ms cycle, so one dot rises while the other is midway.
            firstDotSet = createDotAnimation(dotView2, 0);
            secondDotSet = createDotAnimation(dotView3, 1500);
            started = true;
            firstLaunch = false;
        }
    }

    public void stop() {
        if (rotationAnimator != null) {
            // Each animator is checked for null because stop() may be called before any start();
            // started is cleared so the next start() creates fresh animators.
            rotationAnimator.end();
        }
        if (firstDotSet != null) {
            firstDotSet.end();
        }
        if (secondDotSet != null) {
            secondDotSet.end();
        }
        started = false;
    }
    //endregion

    //region 内部方法
    private AnimatorSet createDotAnimation(ImageView v, long startDelayTime) {
        AnimatorSet scaleSet = createScaleAnimation(v);
        AnimatorSet pathSet = createPathAnimation(v);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleSet, pathSet);
        // The start delay applies to the whole set, so the scale and path animations of one dot
        // begin together.
        set.setTarget(v);
        set.setStartDelay(startDelayTime);
        set.start();
        return set;
    }

    private AnimatorSet createPathAnimation(final ImageView v) {
        AnimatorSet set = new AnimatorSet();
        final PointF startP = new PointF(startX, startY);
        // Offsets are in pixels. With an anchor of (100,200), the path ends at (144,110) and bends
        // toward (88,130), so the dot first drifts left and then sweeps up to the right.
        final PointF  endP= new PointF(startX + 44, startY - 90);
        final PointF controlPoint = new PointF(startX-12, startY - 70);

        DebugLog.debug("gaogq", "startPoint: " + startP.toString());
        DebugLog.debug("gaogq", "endPoint: " + endP.toString());
        DebugLog.debug("gaogq", "controlPoint: " + controlPoint.toString());

        ValueAnimator valueAnim = ValueAnimator.ofObject(new BezierEvaluator(controlPoint), startP, endP);
        // The repeat is on the ValueAnimator itself. The set's 3000 ms duration applies to it, so
        // each trip takes 3 s and then restarts from the anchor.
        valueAnim.setRepeatCount(ValueAnimator.INFINITE);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF value = (PointF) animation.getAnimatedValue();
                v.setX(value.x);
                v.setY(value.y);
            }
        });

        set.play(valueAnim);
        set.setDuration(3000);
        return set;
    }

    /**
     * Evaluator that maps an animation fraction to a point on a quadratic curve between the
     * animator's start and end values, bent toward a fixed control point.
     */
    public class BezierEvaluator implements TypeEvaluator{

        private PointF controlPoint;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF)startValue, (PointF)endValue);
        }

        public BezierEvaluator(PointF controlPoint) {
            this.controlPoint = controlPoint;
        }

        // quadratic Bezier point, truncated to whole pixels
        public PointF interpolate(float t, PointF startValue, PointF endValue){
            PointF point = new PointF();
            // Example at t = 0.5 with start (100,200), control (88,130) and end (144,110): x = 25
            // + 44 + 36 = 105 and y = 50 + 65 + 27.5 = 142.5, which the cast truncates to 142.
            point.x =  (int) ((1-t)*(1-t)*startValue.x + 2*t*(1-t) * controlPoint.x + t*t*endValue.x);
            point.y =  (int) ((1-t)*(1-t)*startValue.y + 2*t*(1-t) * controlPoint.y + t*t*endValue.y);
            return point;
        }
     }

    private AnimatorSet createScaleAnimation(ImageView v) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 0.7f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", 0.5f, 0.7f);
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(v, "rotation", 0f, 6f);
        // The four keyframes are evenly spaced across each 3 s cycle: the dot fades in, stays
        // opaque, then fades out.
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f, 1f, 0f);
        scaleXAnim.setDuration(3000);
        scaleYAnim.setDuration(3000);
        rotationAnim.setDuration(3000);
        alphaAnim.setDuration(3000);

        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        // All four run together and repeat: scale goes from 0.5 to 0.7, tilt from 0 to 6 degrees,
        // and alpha follows its keyframes.
        set.play(scaleXAnim).with(scaleYAnim).with(rotationAnim).with(alphaAnim);
        set.setDuration(3000);
        return set;
    }
    //endregion

}
