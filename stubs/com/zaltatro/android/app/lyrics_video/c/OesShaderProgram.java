// Stand-in for the lyric video's GL program that reads an external (OES) texture (a renderer, not rebuilt).
package com.zaltatro.android.app.lyrics_video.c;

/** The picture program for an external (camera or video) texture. */
public class OesShaderProgram extends SimpleShaderProgram {
    public OesShaderProgram(String vertexShaderPath, String fragmentShaderPath) {
        super(vertexShaderPath, fragmentShaderPath);
        oesTexture = true;
    }
}
