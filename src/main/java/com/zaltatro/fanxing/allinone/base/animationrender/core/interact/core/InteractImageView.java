/*
 * Plays a BitmapFrameLoader frame by frame inside an ImageView: a linear ValueAnimator runs over
 * frame indices, and each tick pushes an index into a VideoDrawable, which redraws. play needs
 * setVideoEntity first, and it builds a new animator on each call. The update listener and the
 * animator listener share the state fields, so that later loops jump to a repeat start frame and
 * one tick never advances too many frames. stop and detach cancel the animator, and
 * clearsAfterStop decides whether the last frame stays visible.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class InteractImageView extends ImageView {


    private ValueAnimator animator = null;
    /**
     * 0 or less means loop until stopped; see applyRepeatCount.
     */
    private int loops = 0; // default loop

    private AnimationListener2 listener;
    private boolean clearsAfterStop = true;

    /**
     * Completed loop cycles; they offset the seeks on API above 21.
     */
    private int repeatCount;
    /**
     * Frame where each repeated cycle restarts; 0 disables the jump.
     */
    private int repeatStartFrame;
    /**
     * repeatTriggered limits the jump to one per cycle; awaitingRepeat requires a normal tick
     * before the jump can fire.
     */
    private boolean repeatTriggered;
    private boolean awaitingRepeat;
    /**
     * Last drawn frame and its play time, the base for the skip check and its seek.
     */
    private long savedPlayTime;
    private int lastFrame;
    private boolean skipFrame;
    private boolean hasRepeated;

    private boolean paused;

    public InteractImageView(Context context) {
        super(context);
        applySoftwareLayer();
    }

    private void applySoftwareLayer() {
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further ticks from touching the drawable of a detached view.
        if (animator != null){
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        this.setImageDrawable(null);
    }

    public void setVideoEntity(final BitmapFrameLoader videoEntity) {
        VideoDrawable drawable = new VideoDrawable(videoEntity);

        // A new drawable starts stopped when clearsAfterStop is true (the default), so nothing
        // draws until play.
        drawable.setStopped(clearsAfterStop);
        this.setImageDrawable(drawable);
    }

    /**
     * 开始播放
     */
    public void play() {
        // 必须先设置播放源
        if (getDrawable() == null) {
            return;
        }

        if (!(getDrawable() instanceof VideoDrawable)) {
            return;
        }

        // The old animator is cancelled and its update listener removed so it can't keep writing
        // frames.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }

        VideoDrawable drawable = (VideoDrawable) getDrawable();
        drawable.setStopped(false);
        drawable.setScaleType(getScaleType());
        BitmapFrameLoader videoEntity = drawable.getVideoEntity();
        if (videoEntity == null) {
            return;
        }

        // getWidth serves as the frame count and getHeight as the divisor of 1000 for milliseconds
        // per frame; both must be non-zero, or a later division throws ArithmeticException.
        int frameCount = videoEntity.getWidth();
        final ValueAnimator size = ValueAnimator.ofInt(0, frameCount - 1);

        double durationScale = 1d;
        try {
            // Reads ValueAnimator's private static duration scale; dividing the duration by it
            // cancels the scaling ValueAnimator applies. If reading fails, the scale stays 1.
            Class clazz = Class.forName("android.animation.ValueAnimator");
            if (clazz != null){
                Field fd = clazz.getDeclaredField("sDurationScale");
                if (fd != null){
                    fd.setAccessible(true);
                    durationScale = fd.getFloat(clazz);
                }
            }
        }catch (Exception e){

        }

        size.setInterpolator(new LinearInterpolator());
        // Integer division comes first: getHeight 25 and 50 frames give 40 ms per frame, duration
        // 2000, singleDuration 40 and skipHeight 6; getHeight 30 truncates to 33 ms.
        final long duration = (long) ((1000 / videoEntity.getHeight() * frameCount) / durationScale);
        final long singleDuration = duration/frameCount;
        final int skipHeight = videoEntity.getHeight() / 4;
        size.setDuration(duration);
        applyRepeatCount(size, loops);
        size.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (paused) {
                    return;
                }
                if (size.getAnimatedValue() != null && size.getAnimatedValue() instanceof Integer) {
                    int frame = (Integer) size.getAnimatedValue();
                    long taskPlayTime = animation.getCurrentPlayTime();
                    // On a repeated cycle, once the value wraps below repeatStartFrame, play time
                    // is moved once to that frame. With frame 20 of 50 and 2000 ms the seek is 800
                    // ms; on API above 21 finished cycles are added, giving 2800 ms when
                    // repeatCount is 1.
                    if (repeatCount > 0 && repeatStartFrame > 0 && frame < repeatStartFrame) {
                        if (!repeatTriggered && awaitingRepeat) {
                            repeatTriggered = true;
                            awaitingRepeat = false;
                            long repeatPlayTime = (long) (Math.max(0f, Math.min(1f, repeatStartFrame * 1f / frameCount)) * duration);
                            if (Build.VERSION.SDK_INT > 21) {
                                repeatPlayTime += ((long)repeatCount) * duration;
                            }
                            lastFrame = repeatStartFrame;
                            savedPlayTime = repeatPlayTime;
                            animation.setCurrentPlayTime(repeatPlayTime);
                            return;
                        }
                    }
                    awaitingRepeat = true;
                    // A tick landing more than skipHeight frames past the last drawn one is pulled
                    // back to skipHeight - 1 frames after savedPlayTime: lastFrame 10 and frame 20
                    // with 40 ms frames seek to savedPlayTime + 200.
                    if (!skipFrame && frame > (lastFrame + skipHeight)) {
                        long skipPlayTimeDiff = (savedPlayTime + ((skipHeight - 1) * singleDuration));
                        if (Build.VERSION.SDK_INT > 21) {
                            skipPlayTimeDiff += ((long)repeatCount) * duration;
                        }
                        // The tick from this seek then draws normally instead of seeking again.
                        skipFrame = true;
                        animation.setCurrentPlayTime(skipPlayTimeDiff);
                        return;
                    }
                    skipFrame = false;

                    lastFrame = frame;
                    savedPlayTime = taskPlayTime;

                    drawable.setFrameIndex(frame);
                }
                if (listener != null) {
                    // Percent counts frames shown: index 49 of 50 gives 1.0.
                    listener.onProgress(drawable.getFrameIndex(), ((double) drawable.getFrameIndex() + 1.0) / drawable.getVideoEntity().getWidth());
                }
            }
        });
        size.addListener(new Animator.AnimatorListener() {

            // Android calls onAnimationEnd after a cancel as well, so this flag limits onEnd to
            // natural completion.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {
                resetPlaybackState();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetPlaybackState();
                stop();
                if (listener != null) {
                    if (!cancelled) {
                        listener.onEnd();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
                resetPlaybackState();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Clearing repeatTriggered re-arms the repeat-start jump for the new cycle.
                repeatCount++;
                hasRepeated = true;
                repeatTriggered = false;
                resetPlaybackState();
                if (listener != null) {
                    listener.onRepeat();
                }
            }
        });
        // start fires onAnimationStart, which clears savedPlayTime unless paused, so the position
        // is captured first and restored while paused.
        final long preTime = savedPlayTime;
        size.start();
        if (paused && preTime > 0) {
            size.setCurrentPlayTime(preTime);
        }
        animator = size;
    }

    private void resetPlaybackState() {
        if (paused) {
            return;
        }
        lastFrame = 0;
        savedPlayTime = 0;
    }

    /**
     * 停止播放
     */
    public void stop() {
        stopAnimation(clearsAfterStop);
    }

    /**
     * 停止播放
     */
    public void stopAnimation(boolean clearDraw) {
        // Does nothing before the first play; clearDraw true hides the drawable, and false keeps
        // the current frame on screen.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();

            if (getDrawable() != null && (getDrawable() instanceof VideoDrawable)) {
                VideoDrawable drawable = (VideoDrawable) getDrawable();
                drawable.setStopped(clearDraw);
            }
        }
    }

    /**
     * 0 = loop while playing
     * n = 1,2,...,n times
     */
    public void setLoops(int loops) {
        this.loops = loops;
        applyRepeatCount(animator, loops);
    }

    /**
     * The first run isn't a repeat, so loops 3 becomes 2 repeats; 0 or less becomes 99999 repeats.
     */
    private void applyRepeatCount(ValueAnimator animator, int repeatCount) {
        if (animator != null) {
            animator.setRepeatCount(repeatCount <= 0 ? 99999 : repeatCount - 1);
        }
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setRepeatStartFrame(int repeatStartFrame) {
        this.repeatStartFrame = repeatStartFrame;
    }

    public void setCallback(AnimationListener2 listener) {
        this.listener = listener;
    }

}
