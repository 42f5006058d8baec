package com.zaltatro.android.app.lyrics_video.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.zaltatro.common.utils.DebugLog;

/**
 * An EGL display, context and window surface on one thread: the lyric video's preview draws into a
 * view's surface through it and its export into an encoder's input surface. init makes the
 * context current on the calling thread; swapBuffers shows (or hands to the encoder) a frame.
 */
public class GlEnvironment {
    private static final String TAG = "GlEnvironment";
    static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Sets up EGL on the window surface (a Surface, SurfaceTexture or SurfaceHolder) and makes it
     * current; false, with everything released, if a step fails.
     */
    public boolean init(GlConfig config, GlSurfaceConfig surfaceConfig, Object surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            DebugLog.e(TAG, "init: no display");
            return false;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            DebugLog.e(TAG, "init: eglInitialize failed");
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            return false;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, config.toAttributes(), 0, configs, 0, 1, count, 0)
                || count[0] == 0) {
            DebugLog.e(TAG, "init: no matching config");
            release();
            return false;
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                surfaceConfig.contextAttributes(), 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            DebugLog.e(TAG, "init: eglCreateContext failed");
            eglContext = EGL14.EGL_NO_CONTEXT;
            release();
            return false;
        }
        try {
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface,
                    surfaceConfig.surfaceAttributes(), 0);
        } catch (IllegalArgumentException e) {
            eglSurface = null;
        }
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            DebugLog.e(TAG, "init: eglCreateWindowSurface failed");
            eglSurface = EGL14.EGL_NO_SURFACE;
            release();
            return false;
        }
        if (!makeCurrent()) {
            DebugLog.e(TAG, "init: eglMakeCurrent failed");
            release();
            return false;
        }
        return true;
    }

    /** Makes the context and surface current on the calling thread. */
    public boolean makeCurrent() {
        return eglDisplay != EGL14.EGL_NO_DISPLAY
                && EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /** Leaves the context current on no thread, until makeCurrent is called again. */
    public void releaseCurrent() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /** The window surface's width in pixels; 0 before init. */
    public int getWidth() {
        return querySurface(EGL14.EGL_WIDTH);
    }

    /** The window surface's height in pixels; 0 before init. */
    public int getHeight() {
        return querySurface(EGL14.EGL_HEIGHT);
    }

    /** Draws into a width x height area of the surface from its corner on. */
    public void updateSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    private int querySurface(int what) {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || eglSurface == EGL14.EGL_NO_SURFACE) {
            return 0;
        }
        int[] value = new int[1];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, what, value, 0);
        return value[0];
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    /** The time stamp (ns) of the frame drawn into surface next, for an encoder. */
    public void setPresentationTime(EGLSurface surface, long nanoseconds) {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGLExt.eglPresentationTimeANDROID(eglDisplay, surface, nanoseconds);
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        return eglDisplay != EGL14.EGL_NO_DISPLAY && EGL14.eglSwapBuffers(eglDisplay, surface);
    }

    /** Releases the surface, context and display. */
    public void release() {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
        }
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
