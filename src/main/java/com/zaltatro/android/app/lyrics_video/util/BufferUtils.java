package com.zaltatro.android.app.lyrics_video.util;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

/** The encoder's output buffers on every Android version. */
public final class BufferUtils {
    private BufferUtils() {
    }

    /** The codec's output buffer at the index that dequeueOutputBuffer gave. */
    @SuppressWarnings("deprecation")
    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        }
        return codec.getOutputBuffers()[index];
    }
}
