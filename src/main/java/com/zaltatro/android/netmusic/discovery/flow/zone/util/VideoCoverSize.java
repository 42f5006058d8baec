package com.zaltatro.android.netmusic.discovery.flow.zone.util;

/**
 * The size, in pixels, that a video cover of the feeds is decoded at: 16:9 by default, or the
 * video's own shape at the default height.
 */
public final class VideoCoverSize {
    public static final int DEFAULT_WIDTH = 640;
    public static final int DEFAULT_HEIGHT = 360;

    private VideoCoverSize() {
    }

    /** The width that keeps the video's shape at the given height; the default width when the video gives no size. */
    public static int calcWidth(int videoWidth, int videoHeight, int height) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return DEFAULT_WIDTH;
        }
        return Math.max(1, (int) ((long) videoWidth * height / videoHeight));
    }
}
