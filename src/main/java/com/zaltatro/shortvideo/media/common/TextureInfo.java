package com.zaltatro.shortvideo.media.common;

/** An OpenGL texture and its size; mTextureID -1 means no texture is loaded yet. */
public class TextureInfo {
    public int mTextureID = -1;
    public int mTextureWidth;
    public int mTextureHeight;
    /** How far the picture is turned, in degrees. */
    public int mRotateAngle;
}
