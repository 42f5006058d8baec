// Stand-in for the lyric video's GL picture shader program (a renderer, not rebuilt): it keeps the settings and draws nothing.
package com.zaltatro.android.app.lyrics_video.c;

/** Draws the input texture, of inputSize, scaled by scaleType into the viewport. */
public class SimpleShaderProgram {
    public int inputTextureId;
    protected final String vertexShaderPath;
    protected final String fragmentShaderPath;
    protected int scaleType;
    protected boolean oesTexture;
    protected int viewportWidth, viewportHeight;
    protected int inputWidth, inputHeight;

    public SimpleShaderProgram(String vertexShaderPath, String fragmentShaderPath) {
        this.vertexShaderPath = vertexShaderPath;
        this.fragmentShaderPath = fragmentShaderPath;
    }

    public void init() {
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setOesTexture(boolean oesTexture) {
        this.oesTexture = oesTexture;
    }

    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void draw() {
    }

    /** Draws into an offscreen texture and returns it; the stand-in has none and returns the input texture. */
    public int drawToTexture() {
        return inputTextureId;
    }
}
