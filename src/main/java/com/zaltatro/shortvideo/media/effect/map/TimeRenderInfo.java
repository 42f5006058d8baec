/*
 * Draws a label image from a file and, to its right, an elapsed time shown as HH:mm:ss. The time
 * is a fraction of a stored total, drawn glyph by glyph from the shared ResourceNode texture
 * through MapFilter.watermarkProcess. Init and setSurfaceSize must come before Render, and each
 * Render logs the string it drew.
 */
package com.zaltatro.shortvideo.media.effect.map;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeRenderInfo
{
    private String TAG = TimeRenderInfo.class.getSimpleName();

    private TextureInfo mTextureInfo = null;
    private MapFilter mMapFilter = null;
    private ResourceNode mDistanceNode = null;
    private float mSurfaceWidth = 0.0f;
    private float mSurfaceHeight = 0.0f;
    private long mSumStepTime = 0;

    public TimeRenderInfo(MapFilter mapFilter, ResourceNode resourceNode)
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

    public void Destroy()
    {
        if(mTextureInfo != null && mTextureInfo.mTextureID != -1)
        {
            OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
            mTextureInfo = null;
        }
    }

    public void SetSumStepTime(long time)
    {
        mSumStepTime = time;
    }

    public void Render(float percent)
    {
        // percent scales the stored total in milliseconds: 3,600,000 at 0.25 gives 900,000, shown
        // as 00:15:00.
        long t = (long)(mSumStepTime*percent);
        Date date = new Date();
        date.setTime(t);
        // Formatted in UTC, so the zone's offset is not added: 3,725,000 ms shows "01:02:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // HH wraps at 24 hours, so 90,000,000 ms (25 h) shows 01:00:00. Only digits and ':' are
        // produced, and both are ResourceNode glyphs.
        String str = sdf.format(date);

        float bottom = 0.05f;
        // mTextureInfo is read with no null check, so Init must have loaded the label before the
        // first Render.
        float top = mSurfaceHeight*0.03999999f/mTextureInfo.mTextureHeight*mTextureInfo.mTextureWidth/mSurfaceWidth+bottom;
        float x = 0.05f;
        float scale = 0.25f;
        mMapFilter.watermarkProcess(mTextureInfo.mTextureID, x, top, 0.29f, scale, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight, 0.0f, mTextureInfo.mTextureWidth);


        //绘制数字
        float left = top+0.02f;
        // Digits start 0.02 past the label's end, and each glyph's end becomes the next one's
        // start.
        for(int i=0; i<str.length(); i++)
        {
            String s = str.substring(i, i+1);
            ResourceNode.ContentRenderNode numberNode = mDistanceNode.GetContentRenderNode(s);
            // The glyph is 0.04 of the surface height tall, and its column's aspect ratio sets its
            // width as a fraction of surface width.
            top = mSurfaceHeight*0.03999999f/numberNode.height*(numberNode.right-numberNode.left)/mSurfaceWidth + left;
            mMapFilter.watermarkProcess(numberNode.texture, left, top, 0.29f, scale, numberNode.width, numberNode.height, numberNode.left, numberNode.right);
            left = top;
        }

        MediaEffectLog.i(TAG, "Render time="+str);
    }
}
