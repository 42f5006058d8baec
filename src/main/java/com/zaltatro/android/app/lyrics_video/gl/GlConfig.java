package com.zaltatro.android.app.lyrics_video.gl;

import android.opengl.EGL14;

/**
 * The EGL config a lyric video's GL environment asks for: RGBA8888, no depth or stencil, an
 * OpenGL ES 2 context, and a surface that a video encoder can record.
 */
public class GlConfig {
    public int redSize = 8;
    public int greenSize = 8;
    public int blueSize = 8;
    public int alphaSize = 8;
    public int depthSize = 0;
    public int stencilSize = 0;
    /** EGL_RECORDABLE_ANDROID: the window surface may feed a MediaCodec input surface. */
    public boolean recordable = true;

    /** The attribute list for eglChooseConfig. */
    public int[] toAttributes() {
        int[] base = {
                EGL14.EGL_RED_SIZE, redSize,
                EGL14.EGL_GREEN_SIZE, greenSize,
                EGL14.EGL_BLUE_SIZE, blueSize,
                EGL14.EGL_ALPHA_SIZE, alphaSize,
                EGL14.EGL_DEPTH_SIZE, depthSize,
                EGL14.EGL_STENCIL_SIZE, stencilSize,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        };
        int extra = recordable ? 2 : 0;
        int[] attributes = new int[base.length + extra + 1];
        System.arraycopy(base, 0, attributes, 0, base.length);
        if (recordable) {
            attributes[base.length] = GlEnvironment.EGL_RECORDABLE_ANDROID;
            attributes[base.length + 1] = 1;
        }
        attributes[attributes.length - 1] = EGL14.EGL_NONE;
        return attributes;
    }
}
