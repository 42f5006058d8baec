/*
 * Draws the music name as a white text texture that scrolls from the right edge to the left,
 * restarting every 100 frames. A scissor rectangle hides it over the left part of the surface.
 * Init builds the texture from the name, or none if the name is empty; Render then advances one
 * step per call.
 */
package com.zaltatro.shortvideo.media.effect.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricTools;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

class MusicNameRenderInfo {

    private String TAG = MusicNameRenderInfo.class.getSimpleName();
    private TextureInfo mTextureInfo = null;
    private MapFilter mMapFilter = null;
    private float mSurfaceWidth = 0.0f;
    private float mSurfaceHeight = 0.0f;
    private int mFrameCount = 0;
    private int mFrameSum = 100;

    public MusicNameRenderInfo(MapFilter filter){
        mMapFilter = filter;
    }

    public void setSurfaceSize(float surfaceWidth, float surfaceHeight){
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
    }

    public void Init(String musicName){
        Destroy();
        // No texture is made for a null or empty name, so Render draws nothing.
        if(musicName != null && !musicName.equals("")) {
            Bitmap bitmap = DynamicLyricTools.convertString2Bitmap(musicName, "", Color.WHITE);
            mTextureInfo = new TextureInfo();
            OpenGlUtils.loadTexture(bitmap, mTextureInfo);
        }
    }

    public void Destroy(){
        if(mTextureInfo != null){
            // Clears the reference only after deleting a valid texture; a texture with id -1 stays
            // referenced.
            if(mTextureInfo.mTextureID != -1) {
                OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
                mTextureInfo = null;
            }
        }
    }

    public void Render(){
        if(mTextureInfo != null && mTextureInfo.mTextureID != -1){

            // Starts at x 1.0, just past the right edge, and moves left by one hundredth of the
            // width per frame: frame 50 draws at 0.5 and frame 99 at 0.01.
            float x = 1.0f - mFrameCount / (float)mFrameSum;
            // Normalized width that gives the text a pixel height of 0.025 of the surface,
            // matching the 0.075 to 0.05 vertical span.
            float step = 0.025000002f * mSurfaceHeight / mTextureInfo.mTextureHeight * mTextureInfo.mTextureWidth / mSurfaceWidth;
            float endX = x + step;

            mFrameCount++;
            // Wraps after 100 frames, so the text jumps back to the right edge.
            mFrameCount %= mFrameSum;

            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // Clips away everything left of 18% of the surface width, so the text vanishes before
            // reaching the note icon area.
            GLES20.glScissor((int)(0.18f * mSurfaceWidth), 0, (int)mSurfaceWidth, (int)mSurfaceHeight);

            mMapFilter.watermarkProcess(mTextureInfo.mTextureID, x, endX, 0.075f, 0.05f, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight, 0.0f, mTextureInfo.mTextureWidth);

            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }
}
