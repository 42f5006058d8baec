/*
 * Draws a label image from a file and, to its right, a step count scaled by a progress fraction.
 * The count is spelled with glyphs from the shared ResourceNode texture through
 * MapFilter.watermarkProcess. setSurfaceSize and Init must come before Render.
 */
package com.zaltatro.shortvideo.media.effect.map;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class SumStepRenderInfo {
    private String TAG = TimeRenderInfo.class.getSimpleName();

    private TextureInfo mTextureInfo = null;
    private MapFilter mMapFilter = null;
    private ResourceNode mDistanceNode = null;
    private float mSurfaceWidth = 0.0f;
    private float mSurfaceHeight = 0.0f;
    private int mSumStep = 0;

    public SumStepRenderInfo(MapFilter mapFilter, ResourceNode resourceNode)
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

    public void SetSumStep(int step)
    {
        mSumStep = step;
    }

    public void Destroy()
    {
        if(mTextureInfo != null && mTextureInfo.mTextureID != -1)
        {
            OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
            mTextureInfo = null;
        }
    }

    public void Render(float percent)
    {
        // Nothing is drawn until Init has loaded a texture, or after Destroy has freed it.
        if(mTextureInfo == null || mTextureInfo.mTextureID == -1)
        {
            return;
        }

        float bottom = 0.7f;
        // The label is 0.04 of the surface height tall, with its width kept to aspect ratio and
        // expressed as a fraction of surface width. The result marks where the digits begin, after
        // a 0.02 gap.
        float top = bottom+mSurfaceHeight*0.03999999f/mTextureInfo.mTextureHeight*mTextureInfo.mTextureWidth/mSurfaceWidth;
        float x = 0.7f;
        float scale = 0.25f;
        mMapFilter.watermarkProcess(mTextureInfo.mTextureID, x, top, 0.29f, scale, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight, 0.0f, mTextureInfo.mTextureWidth);


        //绘制数字
        int s = (int)(mSumStep*percent);
        // The product is truncated toward zero: 8000 steps at percent 0.55 gives 4400, drawn as
        // four glyphs. A negative result would include a '-' that has no glyph entry.
        String str = String.valueOf(s);
        float left = top+0.02f;
        for(int i=0; i<str.length(); i++)
        {
            String c = str.substring(i, i+1);
            ResourceNode.ContentRenderNode numberNode = mDistanceNode.GetContentRenderNode(c);
            // The glyph's column width, right minus left, replaces the whole texture width, so the
            // span fits just that character.
            top = mSurfaceHeight*0.03999999f/numberNode.height*(numberNode.right-numberNode.left)/mSurfaceWidth + left;
            mMapFilter.watermarkProcess(numberNode.texture, left, top, 0.29f, scale, numberNode.width, numberNode.height, numberNode.left, numberNode.right);
            left = top;
        }
    }

}
