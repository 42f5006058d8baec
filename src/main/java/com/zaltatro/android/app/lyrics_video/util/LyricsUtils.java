package com.zaltatro.android.app.lyrics_video.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** GL helpers of the lyric video's decoder and encoder threads. */
public final class LyricsUtils {
    private LyricsUtils() {
    }

    /**
     * Makes an external (OES) texture that a SurfaceTexture fills with decoded video frames, on the
     * calling thread's GL context. nearest picks nearest-pixel sampling (cheaper, for previews),
     * else linear sampling.
     */
    public static int createTextureId(boolean nearest) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES20.glBindTexture(target, textures[0]);
        int filter = nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }
}
