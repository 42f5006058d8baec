package com.zaltatro.android.app.lyrics_video.player;

import com.zaltatro.android.app.lyrics_video.gl.GlEnvironment;

/**
 * What draws a lyric video's frames on a GL thread, for the preview or the export: it is given
 * the GL environment, its size and its picture texture, then render draws the frame at a time.
 * Subclasses build their programs in initPrograms and draw in drawFrame.
 */
public abstract class AudioSource {
    /** The surface frames are drawn into; null until setGlEnvironment. */
    protected GlEnvironment renderSurface;
    protected int viewportWidth;
    protected int viewportHeight;
    protected int textureId;
    protected boolean highQuality;

    public void setGlEnvironment(GlEnvironment environment) {
        this.renderSurface = environment;
    }

    public void setSize(int width, int height) {
        onSizeChanged(width, height);
    }

    public void onSizeChanged(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Builds the GL programs; the size must be set first. */
    public void init() {
        initPrograms();
    }

    public abstract void initPrograms();

    public void setTextureId(int textureId) {
        onTextureCreated(textureId);
    }

    public void onTextureCreated(int textureId) {
        this.textureId = textureId;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public void setOesTexture(boolean oesTexture) {
    }

    /** Draws the frame at presentationTimeUs: video and audio time stamps in microseconds. */
    public void render(long presentationTimeUs, long videoPts, long audioPts) {
        drawFrame(presentationTimeUs, videoPts, audioPts);
    }

    public abstract void drawFrame(long presentationTimeUs, long videoPts, long audioPts);

    /** Sets the viewport to the render surface's whole size. */
    public void applyViewport() {
        if (renderSurface != null) {
            renderSurface.updateSize(renderSurface.getWidth(), renderSurface.getHeight());
        }
    }

    /** Back to the first frame. */
    public void reset() {
    }

    /** Lets go of the GL context on this thread; drawFrame makes it current again. */
    public void releaseGl() {
        if (renderSurface != null) {
            renderSurface.releaseCurrent();
        }
    }

    public void release() {
    }
}
