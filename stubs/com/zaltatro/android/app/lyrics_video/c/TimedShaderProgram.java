// Stand-in for the lyric video's GL effect program that animates by time (a renderer, not rebuilt): it keeps the settings and draws nothing.
package com.zaltatro.android.app.lyrics_video.c;

/** Draws its input texture through an effect shader that is given the current time in ms. */
public class TimedShaderProgram extends SimpleShaderProgram {
    protected long currentTime;

    public TimedShaderProgram(String vertexShaderPath, String fragmentShaderPath) {
        super(vertexShaderPath, fragmentShaderPath);
    }

    public void setInputTexture(int textureId) {
        inputTextureId = textureId;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
