/*
 * Draws four round avatars in a row and, once start() enables it, loops a slide animation. In each
 * 2000 ms cycle the row moves left by one radius while the first circle fades out and the last
 * fades in. On each repeat urlOffset goes up by one, so every circle takes the URL of its
 * right-hand neighbour and the loop looks seamless. Every changed frame recomputes positions and
 * alpha and reloads the images through Glide from the UrlProvider. The animation runs only while
 * it is enabled and attached; attach, detach, pause, resume, stop and restart start or cancel it.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.glide.CircleTransformation;

/**
 * 循环滚动展示头像的View
 */
public class AutoHeadScrollView extends View {

    /**
     * The loops use circles.length; the first and last entries get special fade handling, so the
     * layout maths assumes four circles.
     */
    private CircleInfo[] circles = new CircleInfo[4]; // 只支持4个

    private int viewWidth;
    private int viewHeight;
    private int circleRadius;
    private int circleSpacing;

    private Paint paint;

    // 动画
    private ValueAnimator animator;

    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    /**
     * Circle i shows the URL for index urlOffset + i; this value never goes back down.
     */
    private int urlOffset = 0;
    /**
     * Keeps frames with an unchanged value from redoing the layout and image loads.
     */
    private float lastFraction = -1;

    // 占位图
    private Bitmap placeholderBitmap;

    private UrlProvider urlProvider;

    // 是否启动动画
    private boolean animationEnabled = false;

    public AutoHeadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoHeadScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        circleRadius = DisplayUtils.dp2px(6.0F);
        // Spacing equals the radius, so the centre-to-centre step (2r - spacing) is one radius and
        // neighbouring circles overlap by half.
        circleSpacing = circleRadius;

        for (int i = 0; i < circles.length; i++) {
            circles[i] = new CircleInfo();
        }

        placeholderBitmap = DrawableUtils.decodeResource(R.drawable.c82);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are recorded only when positive; until then onDraw draws nothing and the frame
        // maths has no width to work with.
        if (getWidth() > 0 && getHeight() > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewWidth > 0 && viewHeight > 0) {
            // Drawing goes from the last circle to the first, so lower-index circles paint over
            // their overlapping right-hand neighbours.
            for (int i = circles.length - 1; i >= 0; i--) {
                CircleInfo circle = circles[i];
                // Only the first and last circles change alpha; the middle ones keep the default
                // 255.
                paint.setAlpha(circle.alpha);
                // 画bitmap
                if (circle.bitmap != null) {
                    canvas.drawBitmap(circle.bitmap, circle.bitmapBounds, circle.bounds, paint);
                }
            }
        }
    }

    private void startAnimation() {
        if (!animationEnabled) {
            return;
        }
        if (!isAttachedToWindow()) {
            return;
        }
        cancelAnimation();
        // Keyframes 0, 1, 1 make the value rise during the first half of the progress and then
        // hold at 1, so each cycle is a slide followed by a pause.
        animator = ValueAnimator.ofFloat(0, 1, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = (float) animation.getAnimatedValue();
                if (lastFraction == fraction) {
                    return;
                }
                lastFraction = fraction;

                // 初始坐标
                int cx = viewWidth / 2;
                int cy = viewHeight / 2;
                // (6r - 2r) / 2 centres the 4r-wide run of overlapping circles. For example, with
                // r = 18px and a width of 300px, the start is 114 and moves left to 96 as fraction
                // reaches 1.
                int xStart = (int) ((viewWidth - (circleRadius * 2 * 3 - circleSpacing * 2)) / 2 - circleRadius * fraction);
                // The first and last circles use decelerating and accelerating offsets, so their
                // motion differs from the linear middle ones.
                int xStart2 = (int) ((viewWidth - (circleRadius * 2 * 3 - circleSpacing * 2)) / 2 - circleRadius * decelerateInterpolator.getInterpolation(fraction));
                int xStart3 = (int) ((viewWidth - (circleRadius * 2 * 3 - circleSpacing * 2)) / 2 - circleRadius * accelerateInterpolator.getInterpolation(fraction));

                for (int i = 0; i < circles.length; i++) {
                    CircleInfo circle = circles[i];
                    int x = xStart + circleRadius;

                    // 首尾插值器
                    if (i == 0) {
                        // The first circle fades from 255 to 0 on a decelerate curve, while the
                        // last fades in from 0 on an accelerate curve.
                        circle.alpha = (int) (255 * ((1 - decelerateInterpolator.getInterpolation(fraction))));
                        x = xStart2 + circleRadius;
                    } else if (i == circles.length - 1) {
                        circle.alpha = (int) (255 * accelerateInterpolator.getInterpolation(fraction));
                        x = xStart3 + circleRadius;
                    }

                    circle.setCenter(circleRadius, x, cy);

                    // This runs on every changed frame, so each circle's URL and image request are
                    // refreshed throughout the slide.
                    loadCircleImage(circle, urlOffset + i);

                    // Moves one radius to the next circle's left edge.
                    xStart += circleRadius * 2 - circleSpacing;

                    // xStart3 advances with the loop so that the last circle lands three steps
                    // along its accelerated start; xStart2 is used only for index 0.
                    xStart3 += circleRadius * 2 - circleSpacing;
                }
                invalidate();
            }
        });
        animator.setDuration(2000);
        // The loop repeats until it is cancelled. At the end of a cycle circle 1 sits where circle
        // 0 began, so resetting to fraction 0 with urlOffset + 1 puts the same image in the same
        // place.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                urlOffset++;
            }
        });
        animator.start();
    }

    /**
     * The placeholder is shown at once, and the requested URL is recorded so that a late result
     * for an older URL can be recognised.
     */
    private void loadCircleImage(final CircleInfo circle, int index) {
        if (urlProvider != null) {
            final String url = urlProvider.getUrl(index);
            circle.url = url;
            circle.setBitmap(placeholderBitmap);
            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .transform(new CircleTransformation(getContext()))
                    .placeholder(R.drawable.c82)
                    .into(new SimpleTarget() {
                        public void onBitmapLoaded(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            // A result is applied only if the circle still expects this URL;
                            // results for URLs replaced since the request are dropped.
                            if (circle.url != null && circle.url.equals(url)) {
                                circle.setBitmap(bitmap);
                                invalidate();
                            }
                        }

                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            // The raw SimpleTarget gives back an Object, so it is cast to the
                            // Bitmap that asBitmap produces.
                            onBitmapLoaded((Bitmap) resource, glideAnimation);
                        }
                    });
        }
    }

    private void cancelAnimation() {
        // Cancels only a running animator, then redraws so the circles stay in their last state.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            invalidate();
        }
    }

    public void setAdapter(UrlProvider provider) {
        // This neither starts nor redraws; the provider is first used on the next animation frame.
        this.urlProvider = provider;
    }

    public void start() {
        // If the view is not attached yet, onAttachedToWindow starts the animation later because
        // the flag is now set.
        animationEnabled = true;
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (DebugLog.isDebug) {
            DebugLog.log("jdoe", "onAttachedToWindow");
        }
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (DebugLog.isDebug) {
            DebugLog.log("jdoe", "onDetachedFromWindow");
        }
        cancelAnimation();
    }

    public void pause() {
        // pause and resume are aliases for stop and restart; neither resets urlOffset.
        stop();
    }

    public void resume() {
        restart();
    }

    public void stop() {
        cancelAnimation();
    }

    public void restart() {
        startAnimation();
    }

    /**
     * Per-circle state: the target rectangle on the canvas, the source rectangle of the bitmap,
     * the alpha, and the URL the circle currently expects.
     */
    private static class CircleInfo {
        Rect bounds = new Rect();
        int cx, cy;

        Rect bitmapBounds = new Rect();
        Bitmap bitmap;

        int alpha = 255;

        String url;

        public void setCenter(int radius, int cx, int cy) {
            this.cx = cx;
            this.cy = cy;
            // Builds the square bounds around the centre that drawBitmap scales the image into.
            bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The source rectangle covers the whole bitmap, so images of any size are scaled into
            // the circle's bounds.
            bitmapBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public String toString() {
            return "CircleInfo{" +
                    "cx=" + cx +
                    ", cy=" + cy +
                    ", alpha=" + alpha +
                    ", bitmap=" + bitmap +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * getUrl receives urlOffset + i, which grows by one each cycle with no upper limit; the
     * implementation decides how each index maps to a URL.
     */
    public interface UrlProvider {
        String getUrl(int index);
    }
}
