package com.zaltatro.android.app.lyrics_video;

/**
 * The frame size a lyric video is made at: HIGH, the fixed 1080x1920 portrait size, or CUSTOMED,
 * whose size is set to the screen's before use.
 */
public enum VideoResolution {
    HIGH(1080, 1920),
    CUSTOMED(720, 1280);

    public int width;
    public int height;

    VideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
