package com.zaltatro.fanxing.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on a thread of its own, as GLSurfaceView does: a renderer, the
 * EGL context version and config, and a render mode (0 renders on request, 1 continuously). The render
 * thread starts with the view and stops in {@link #onDestroy(Runnable)}.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final long FRAME_INTERVAL_MS = 16L;

    private final HandlerThread glThread = new HandlerThread("GLTextureView");
    private final Handler glHandler;

    private GLSurfaceView.Renderer renderer;
    private int clientVersion = 2;
    private int[] configSpec = {8, 8, 8, 8, 16, 0};
    private volatile int renderMode = RENDERMODE_CONTINUOUSLY;
    private volatile boolean paused;
    private volatile boolean destroyed;
    // Touched only on the UI thread: the last texture handed to the render thread for release.
    private SurfaceTexture pendingRelease;

    // Touched only on the render thread.
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private GL10 gl;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean sizeChanged;
    private boolean framePending;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        configSpec = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        requestRender();
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    /** Asks the render thread for one frame. */
    public void requestRender() {
        if (destroyed) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleFrame(0L);
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    /** Stops the render thread: the EGL objects are released there, then after runs on it. */
    public void onDestroy(final Runnable after) {
        if (destroyed) {
            return;
        }
        destroyed = true;
        final SurfaceTexture pending = pendingRelease;
        glHandler.removeCallbacksAndMessages(null);
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseEgl();
                if (pending != null) {
                    pending.release();
                }
                if (after != null) {
                    after.run();
                }
                glThread.quit();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                surfaceTexture = surface;
                surfaceWidth = width;
                surfaceHeight = height;
                sizeChanged = true;
                scheduleFrame(0L);
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                surfaceWidth = width;
                surfaceHeight = height;
                sizeChanged = true;
                scheduleFrame(0L);
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        if (destroyed) {
            // The render thread is stopping or gone; the system releases the texture.
            return true;
        }
        // The texture is released on the render thread, once no frame can draw into it.
        pendingRelease = surface;
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                destroySurface();
                surfaceTexture = null;
                surface.release();
            }
        });
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void scheduleFrame(long delayMs) {
        if (framePending || destroyed) {
            return;
        }
        framePending = true;
        glHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                framePending = false;
                drawFrame();
            }
        }, delayMs);
    }

    private void drawFrame() {
        if (paused || destroyed || renderer == null || surfaceTexture == null) {
            return;
        }
        if (eglSurface == null && !createSurface()) {
            return;
        }
        if (sizeChanged) {
            sizeChanged = false;
            renderer.onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
        }
        renderer.onDrawFrame(gl);
        egl.eglSwapBuffers(eglDisplay, eglSurface);
        if (renderMode == RENDERMODE_CONTINUOUSLY) {
            scheduleFrame(FRAME_INTERVAL_MS);
        }
    }

    /** Makes the EGL context (once) and the window surface of the texture, and tells the renderer. */
    private boolean createSurface() {
        if (egl == null) {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2])) {
                egl = null;
                return false;
            }
            int[] attribs = {EGL10.EGL_RED_SIZE, configSpec[0], EGL10.EGL_GREEN_SIZE, configSpec[1],
                    EGL10.EGL_BLUE_SIZE, configSpec[2], EGL10.EGL_ALPHA_SIZE, configSpec[3],
                    EGL10.EGL_DEPTH_SIZE, configSpec[4], EGL10.EGL_STENCIL_SIZE, configSpec[5],
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(eglDisplay, attribs, configs, 1, count) || count[0] == 0) {
                releaseEgl();
                return false;
            }
            eglConfig = configs[0];
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE});
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                releaseEgl();
                return false;
            }
            gl = (GL10) eglContext.getGL();
        }
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                || !egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            eglSurface = null;
            return false;
        }
        renderer.onSurfaceCreated(gl, eglConfig);
        sizeChanged = true;
        return true;
    }

    private void destroySurface() {
        if (egl != null && eglSurface != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }
        eglSurface = null;
    }

    private void releaseEgl() {
        destroySurface();
        if (egl != null) {
            if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(eglDisplay, eglContext);
            }
            egl.eglTerminate(eglDisplay);
        }
        egl = null;
        eglContext = null;
        gl = null;
    }
}
