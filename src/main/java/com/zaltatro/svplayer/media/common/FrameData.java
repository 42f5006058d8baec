package com.zaltatro.svplayer.media.common;

/**
 * One decoded frame on its way through the filters: the texture holding it (an OES texture straight
 * from the decoder, or a 2D one a filter drew), its size, the picture's own size and rotation, and the
 * decoder's transform matrix.
 */
public class FrameData {
    public int textureId;
    public boolean isOes;
    public int width;
    public int height;
    public int picWidth;
    public int picHeight;
    /** 0 flips the frame vertically. */
    public int flipMode;
    /** Degrees the picture is turned: 0, 90, 180 or 270. */
    public int rotation;
    public float[] transformMatrix;
}
