/*
 * Draws a fixed row of digits and punctuation into one bitmap and uploads it as a single texture.
 * It records, for each character, the pixel column it occupies in that texture. The render classes
 * in this package share one instance and look up one glyph at a time, then draw only that column.
 * Init must run before any lookup, because the map is created there.
 */
package com.zaltatro.shortvideo.media.effect.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricTools;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.HashMap;

public class ResourceNode
{
    private String TAG = ResourceNode.class.getSimpleName();
    /**
     * Locates one glyph inside the shared texture: width and height are the whole texture's pixel
     * size, and left and right bound the glyph's column in pixels.
     */
    public static class ContentRenderNode
    {
        public int texture;
        public float width = 0.0f;
        public float height = 0.0f;
        public float left = 0.0f;
        public float right = 0.0f;
    }

    /**
     * Spaces separate the glyphs in the bitmap but never become lookup keys.
     */
    private String mContent = "0 1 2 3 4 5 6 7 8 9 . : '";
    private TextureInfo mTextureInfo = null;
    private HashMap<String, ContentRenderNode> mContentRenderNodeHashMap = null;
    private Paint mPaint = null;
    public ResourceNode()
    {
    }

    public void Init(Typeface typeface)
    {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8.0f);
        mPaint.setTextSize(80.0f);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setFakeBoldText(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTypeface(typeface);

        Bitmap bitmap = DynamicLyricTools.convertString2Bitmap(mContent, mPaint, Color.WHITE);
        // Releases any texture from an earlier Init before the new one is loaded.
        Destroy();
        mTextureInfo = new TextureInfo();
        OpenGlUtils.loadTexture(bitmap, mTextureInfo);

        mContentRenderNodeHashMap = new HashMap<String, ContentRenderNode>();
        float left = 0.0f;
        float[] rect = new float[1];
        // A space's width is measured once and added to the running offset at each space, so glyph
        // offsets include the gaps. For example, if '0' measures 44 px and a space 22 px, then '0'
        // spans 0–44 and '1' starts at 66.
        DynamicLyricTools.getStringLocation(" ", mPaint, rect);
        int begin = 0;
        int end = 1;
        float[] pos = new float[1];
        for(int i=0; i<mContent.length(); i++)
        {
            // begin and end always equal i and i+1, so s is the single character at i.
            String s = mContent.substring(begin, end);
            ++begin;
            ++end;
            if(s.equals(" "))
            {
                left += rect[0];
            }
            else
            {
                DynamicLyricTools.getStringLocation(s, mPaint, pos);

                ContentRenderNode contentNode = new ContentRenderNode();
                contentNode.texture = mTextureInfo.mTextureID;
                contentNode.width = mTextureInfo.mTextureWidth;
                contentNode.height = mTextureInfo.mTextureHeight;
                contentNode.left = left;
                contentNode.right = pos[0]+left;
                left += pos[0];

                Log.i(TAG, "Init left=" + contentNode.left + " right=" + contentNode.right + " width=" + contentNode.width + " height=" + contentNode.height +" contentNode="+s);
                // Keys are single-character strings, and a character outside mContent has no
                // entry, so GetContentRenderNode returns null for it.
                mContentRenderNodeHashMap.put(s, contentNode);
            }
        }
    }

    public void Destroy()
    {
        if(mTextureInfo != null && mTextureInfo.mTextureID != -1)
        {
            OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
            mTextureInfo = null;
        }
    }

    public ContentRenderNode GetContentRenderNode(String c)
    {
        return mContentRenderNodeHashMap.get(c);
    }



}
