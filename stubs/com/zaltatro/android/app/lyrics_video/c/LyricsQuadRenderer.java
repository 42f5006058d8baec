// Stand-in for the lyric video's GL quad that animates the picture between beats (a renderer, not rebuilt): it keeps the settings and draws nothing.
package com.zaltatro.android.app.lyrics_video.c;

/** Draws the picture texture in bounds, entering and leaving over timeRange, scaled and offset. */
public class LyricsQuadRenderer {
    protected boolean blendEnabled;
    protected int viewportWidth, viewportHeight;
    protected float timeFrom, timeTo;
    protected long currentTime;
    protected int enterAnimation, exitAnimation, animationMode;
    protected boolean compatMode;
    protected float offsetX, offsetY;
    protected float scaleFrom = 1f, scaleTo = 1f;
    protected float left, top, right = 1f, bottom = 1f;
    protected int inputTexture;

    public void init() {
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setTimeRange(float from, float to) {
        timeFrom = from;
        timeTo = to;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setEnterAnimation(int enterAnimation) {
        this.enterAnimation = enterAnimation;
    }

    public void setExitAnimation(int exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    public void setCompatMode(boolean compatMode) {
        this.compatMode = compatMode;
    }

    public void setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setScaleRange(float scaleFrom, float scaleTo) {
        this.scaleFrom = scaleFrom;
        this.scaleTo = scaleTo;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    public void draw() {
    }
}
