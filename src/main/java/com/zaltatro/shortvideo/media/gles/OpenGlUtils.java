package com.zaltatro.shortvideo.media.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zaltatro.shortvideo.media.common.TextureInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The OpenGL ES 2 chores of the video effects: textures, frame buffers and vertex buffers. Call on the GL thread. */
public final class OpenGlUtils {
    /** A quad over the whole surface, as a triangle strip. */
    public static final float[] VERTEX_COORD = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /** The whole texture, corner for corner with {@link #VERTEX_COORD}. */
    public static final float[] TEXTURE_COORD = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** {@link #VERTEX_COORD} in a buffer: the quad of a whole-surface copy. */
    public static final FloatBuffer VERTEXCOORD_BUFFER = createFloatBuffer(VERTEX_COORD);

    private OpenGlUtils() {
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static void updateFloatBuffer(FloatBuffer buffer, float[] values) {
        buffer.clear();
        buffer.put(values).position(0);
    }

    /** A new texture of the target (2D or external OES), linear and clamped. */
    public static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    /** A new empty RGBA texture of the size. */
    public static int createTexture(int target, int width, int height) {
        int id = createTexture(target);
        GLES20.glBindTexture(target, id);
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(target, 0);
        return id;
    }

    /** Frees the texture; -1 (none) is skipped. */
    public static void deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /** Loads the bitmap into a new texture and writes its id and size into info. */
    public static void loadTexture(Bitmap bitmap, TextureInfo info) {
        if (bitmap == null || bitmap.isRecycled() || info == null) {
            return;
        }
        int id = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        info.mTextureID = id;
        info.mTextureWidth = bitmap.getWidth();
        info.mTextureHeight = bitmap.getHeight();
    }

    /** Loads the image file into a new texture; an unreadable file leaves info as it is. */
    public static void loadTexture(String path, TextureInfo info) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            loadTexture(bitmap, info);
            bitmap.recycle();
        }
    }

    /** Makes count frame buffers into ids. */
    public static void createFrameBuffer(int[] frameBuffers, int count) {
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
    }

    public static void releaseFrameBuffer(int[] frameBuffers, int count) {
        GLES20.glDeleteFramebuffers(count, frameBuffers, 0);
    }

    /** Makes count frame buffers, each drawing into a new RGBA texture of the size. */
    public static void createFrameBuffer(int width, int height, int[] frameBuffers, int[] textures, int count) {
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        for (int i = 0; i < count; i++) {
            textures[i] = createTexture(GLES20.GL_TEXTURE_2D, width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static void releaseFrameBuffer(int count, int[] frameBuffers, int[] textures) {
        GLES20.glDeleteTextures(count, textures, 0);
        GLES20.glDeleteFramebuffers(count, frameBuffers, 0);
    }

    /** The pixels of the frame buffer's rectangle (from its lower left corner) as a bitmap, upright. */
    public static Bitmap saveFrameBufferToBitmap(int frameBuffer, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        pixels.rewind();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(pixels);
        // GL rows run from the bottom up.
        Matrix flip = new Matrix();
        flip.preScale(1.0f, -1.0f);
        Bitmap upright = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
        raw.recycle();
        return upright;
    }
}
