/*
 * Cycles through a list of note images, drawing one per Render call at a fixed spot near the
 * bottom-left. Init records the image paths and allocates an empty texture slot for each. Render
 * loads each image into its slot the first time it is shown and reuses it afterwards, and Destroy
 * deletes whatever was loaded.
 */
package com.zaltatro.shortvideo.media.effect.map;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

class NoteRenderInfo {

    private String TAG = NoteRenderInfo.class.getSimpleName();
    private MapFilter mMapFilter = null;
    private float mSurfaceWidth = 0.0f;
    private float mSurfaceHeight = 0.0f;
    private TextureInfo[] mWatermarkTextureInfoArray = null;
    private String[] mNoteImgPathArray = null;
    private int mIndex = 0;
    private int mStep = 1;
    private int mSumStep = 0;

    public NoteRenderInfo(MapFilter filter){
        mMapFilter = filter;
    }

    public void setSurfaceSize(float surfaceWidth, float surfaceHeight){
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
    }

    /**
     * Slots start empty; textures are created lazily in Render, which needs the GL context
     * current.
     */
    public void Init(String[] noteImgPathArray){
        Destroy();
        mNoteImgPathArray = noteImgPathArray;
        mWatermarkTextureInfoArray = new TextureInfo[noteImgPathArray.length];
    }

    public void Destroy(){
        if (mWatermarkTextureInfoArray != null && mWatermarkTextureInfoArray.length > 0) {
            for(int i = 0; i < mWatermarkTextureInfoArray.length; i++){
                TextureInfo info = mWatermarkTextureInfoArray[i];
                if(info != null && info.mTextureID != -1){
                    OpenGlUtils.deleteTexture(info.mTextureID);
                }
            }
            mWatermarkTextureInfoArray = null;
        }
    }

    public void Render(){
        final TextureInfo[] textureLists = mWatermarkTextureInfoArray;
        // Kept because mIndex advances below, before any loading; the image loaded and drawn this
        // call belongs to the old index.
        int formerIndex = mIndex;
        TextureInfo info = textureLists[mIndex];

        ++mSumStep;
        // With mStep 1, the index advances on every call: three images are shown as 0, 1, 2, 0,
        // and so on.
        if (mSumStep == mStep) {
            ++mIndex;
            mIndex %= textureLists.length;
            mSumStep = 0;
        }

        // First display of this image: load it from its path and cache it in the slot.
        if (info == null) {
            info = new TextureInfo();
            OpenGlUtils.loadTexture(mNoteImgPathArray[formerIndex], info);
            mWatermarkTextureInfoArray[formerIndex] = info;
        }

        if (info != null && info.mTextureID != -1) {
            final float x = 0.05f;
            final float startY = 0.15f;
            final float endY = 0.05f;
            // Normalized width that gives the image a pixel height of 0.1 of the surface, matching
            // the 0.15 to 0.05 vertical span, so its aspect ratio is kept.
            float step = 0.10000001f * mSurfaceHeight / info.mTextureHeight * info.mTextureWidth / mSurfaceWidth;
            float endX = x + step;
            mMapFilter.watermarkProcess(info.mTextureID, x, endX, startY, endY, info.mTextureWidth, info.mTextureHeight, 0.0f, info.mTextureWidth);
        }

    }
}
