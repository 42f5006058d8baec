package com.zaltatro.svplayer;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The OpenGL ES helpers of the short-video player's filters: the full-screen quad, its texture
 * coordinates (plain and turned by 90 and 270 degrees), float buffers, frame buffers with their
 * textures, and error logging.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /** A full-screen quad, drawn as a triangle strip. */
    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };
    private static final float[] VERTEX_COORDS_FLIPPED = {
            -1f, 1f,
            1f, 1f,
            -1f, -1f,
            1f, -1f,
    };
    private static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
    private static final float[] TEXTURE_COORDS_90 = {
            1f, 0f,
            1f, 1f,
            0f, 0f,
            0f, 1f,
    };
    private static final float[] TEXTURE_COORDS_270 = {
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f,
    };

    public static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(VERTEX_COORDS);
    public static final FloatBuffer VERTEX_BUFFER_FLIPPED = createFloatBuffer(VERTEX_COORDS_FLIPPED);
    public static final FloatBuffer TEXTURE_COORD_BUFFER = createFloatBuffer(TEXTURE_COORDS);
    public static final FloatBuffer TEX_COORD_BUFFER = TEXTURE_COORD_BUFFER;
    public static final FloatBuffer TEXTURE_COORD_BUFFER_90 = createFloatBuffer(TEXTURE_COORDS_90);
    public static final FloatBuffer TEXTURE_COORD_BUFFER_270 = createFloatBuffer(TEXTURE_COORDS_270);

    /** A direct buffer in native order holding coords, read from its start. */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    /** Writes coords into buffer from its start and rewinds it. */
    public static void fillFloatBuffer(FloatBuffer buffer, float[] coords) {
        buffer.clear();
        buffer.put(coords);
        buffer.position(0);
    }

    public static void updateFloatBuffer(FloatBuffer buffer, float[] coords) {
        fillFloatBuffer(buffer, coords);
    }

    /** Makes count frame buffers, each drawing into a new RGBA texture of width x height. */
    public static void createFrameBuffers(int width, int height, int[] frameBuffers, int[] textures, int count) {
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, textures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        checkGlError("createFrameBuffers");
    }

    public static void deleteFrameBuffers(int count, int[] frameBuffers, int[] textures) {
        GLES20.glDeleteTextures(count, textures, 0);
        GLES20.glDeleteFramebuffers(count, frameBuffers, 0);
    }

    /** Logs every pending GL error after op. */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }
}
