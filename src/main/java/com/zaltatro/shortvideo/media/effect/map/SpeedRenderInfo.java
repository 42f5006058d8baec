/*
 * Draws a label image loaded from a file path and, to its right, a speed string spelled glyph by
 * glyph from the shared ResourceNode texture, all through MapFilter.watermarkProcess.
 * setSurfaceSize and Init must come before Render, and SetSpeedContent may change the text between
 * frames.
 */
package com.zaltatro.shortvideo.media.effect.map;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class SpeedRenderInfo {
    private String TAG = TimeRenderInfo.class.getSimpleName();

    private TextureInfo mTextureInfo = null;
    private MapFilter mMapFilter = null;
    private ResourceNode mDistanceNode = null;
    private float mSurfaceWidth = 0.0f;
    private float mSurfaceHeight = 0.0f;
    private String  mSpeedContent = "";

    public SpeedRenderInfo(MapFilter mapFilter, ResourceNode resourceNode)
    {
        mMapFilter = mapFilter;
        mDistanceNode = resourceNode;
    }

    public void setSurfaceSize(float w, float h)
    {
        mSurfaceWidth = w;
        mSurfaceHeight = h;
    }

    public void Init(String path)
    {
        Destroy();
        mTextureInfo = new TextureInfo();
        OpenGlUtils.loadTexture(path, mTextureInfo);
    }

    public void SetSpeedContent(String speed)
    {
        mSpeedContent = speed;
    }

    public void Destroy()
    {
        if(mTextureInfo != null && mTextureInfo.mTextureID != -1)
        {
            OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
            mTextureInfo = null;
        }
    }

    public void Render()
    {
        if(mTextureInfo == null || mTextureInfo.mTextureID == -1)
        {
            return;
        }

        float bottom = 0.389f;
        // top is the label's end as a fraction of surface width: the image is drawn 0.04 of the
        // surface height tall, with its width kept to aspect ratio. With a 1080x1920 surface and a
        // 200x50 image, 1920*0.04/50*200/1080 ≈ 0.284, so top ≈ 0.673.
        float top = bottom+mSurfaceHeight*0.03999999f/mTextureInfo.mTextureHeight*mTextureInfo.mTextureWidth/mSurfaceWidth;
        float x = 0.389f;
        float scale = 0.25f;
        mMapFilter.watermarkProcess(mTextureInfo.mTextureID, x, top, 0.29f, scale, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight, 0.0f, mTextureInfo.mTextureWidth);

        //绘制数字
        float left = top+0.02f;
        for(int i=0; i<mSpeedContent.length(); i++)
        {
            // Every character must be one of ResourceNode's glyphs, because any other gives a null
            // node and the next read throws.
            String s = mSpeedContent.substring(i, i+1);
            ResourceNode.ContentRenderNode speedNode = mDistanceNode.GetContentRenderNode(s);
            top = mSurfaceHeight*0.03999999f/speedNode.height*(speedNode.right-speedNode.left)/mSurfaceWidth + left;
            mMapFilter.watermarkProcess(speedNode.texture, left, top, 0.29f, scale, speedNode.width, speedNode.height, speedNode.left, speedNode.right);
            // Each glyph starts where the previous one ended, so the characters run on without
            // gaps.
            left = top;
        }
    }
}
