package com.zaltatro.android.app.lyrics_video.f;

import android.opengl.Matrix;

/**
 * The texture transform of the lyric video's camera or video frame, which a SurfaceTexture
 * writes (getTransformMatrix) and the shader programs read; identity until written.
 */
public final class TransformUtils {
    private static final float[] TEXTURE_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(TEXTURE_MATRIX, 0);
    }

    private TransformUtils() {
    }

    /** The shared 4x4 texture matrix (column-major). */
    public static float[] getTextureMatrix() {
        return TEXTURE_MATRIX;
    }
}
