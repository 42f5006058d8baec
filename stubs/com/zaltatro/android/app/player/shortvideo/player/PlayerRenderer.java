// Stand-in for the short-video GL renderer that draws the shared player's frames; no GL drawing here.
package com.zaltatro.android.app.player.shortvideo.player;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the live preview's GL view, shared like its player: bound to the player, it
 * renders while started and not paused, and clears the view to transparent each frame.
 */
public class PlayerRenderer implements GLSurfaceView.Renderer {

    private static PlayerRenderer instance;

    private SvPlayer player;
    private boolean rendering;
    private boolean paused;

    public static synchronized PlayerRenderer getInstance() {
        if (instance == null) {
            instance = new PlayerRenderer();
        }
        return instance;
    }

    public void bindPlayer(SvPlayer player) {
        this.player = player;
    }

    public void startRender() {
        rendering = true;
    }

    public void resumeRender() {
        paused = false;
    }

    /** Stops rendering and lets go of the player; the next getInstance() makes a new renderer. */
    public void releaseRender() {
        rendering = false;
        player = null;
        synchronized (PlayerRenderer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (rendering && !paused && player != null) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
