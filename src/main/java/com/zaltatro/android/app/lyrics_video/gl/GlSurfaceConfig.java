package com.zaltatro.android.app.lyrics_video.gl;

import android.opengl.EGL14;

/** The attributes of the EGL window surface and context a GL environment makes. */
public class GlSurfaceConfig {
    /** The OpenGL ES version of the context. */
    public int clientVersion = 2;

    /** The attribute list for eglCreateContext. */
    public int[] contextAttributes() {
        return new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE};
    }

    /** The attribute list for eglCreateWindowSurface. */
    public int[] surfaceAttributes() {
        return new int[]{EGL14.EGL_NONE};
    }
}
