package com.zaltatro.android.app.lyrics_video;

/**
 * How a lyric video's picture is laid out while it shows: its bounds in parts of the view (0 to
 * 1), the animation it enters and leaves with over transitionDuration ms at a beat, how it scales
 * across the beat, and its offset.
 */
public class LyricLayout {
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_SLIDE = 2;
    public static final int ANIMATION_ZOOM = 3;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SHAKE = 1;

    private float left = 0f, top = 0f, right = 1f, bottom = 1f;
    private long transitionDuration;
    private int enterAnimation = ANIMATION_NONE;
    private int exitAnimation = ANIMATION_NONE;
    private int animationMode = MODE_NORMAL;
    private float offsetX, offsetY;
    private float scaleFrom = 1f, scaleTo = 1f;

    public LyricLayout setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public LyricLayout setTransition(long duration, int enterAnimation, int exitAnimation) {
        this.transitionDuration = duration;
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
        return this;
    }

    public LyricLayout setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
        return this;
    }

    public LyricLayout setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public LyricLayout setScaleRange(float scaleFrom, float scaleTo) {
        this.scaleFrom = scaleFrom;
        this.scaleTo = scaleTo;
        return this;
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public int getEnterAnimation() {
        return enterAnimation;
    }

    public int getExitAnimation() {
        return exitAnimation;
    }

    public int getAnimationMode() {
        return animationMode;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScaleFrom() {
        return scaleFrom;
    }

    public float getScaleTo() {
        return scaleTo;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
