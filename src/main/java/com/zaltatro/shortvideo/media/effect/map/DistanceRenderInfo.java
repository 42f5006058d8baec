/*
 * Draws a distance readout onto the overlay. The value is the total distance scaled by playback
 * progress and rounded to two decimals, drawn one character at a time from glyphs in the shared
 * ResourceNode and followed by a fixed text label held in its own texture. MapFilter sets the
 * surface size, calls Init, sets the total distance, then calls Render each frame. Every draw goes
 * through MapFilter.watermarkProcess in normalized surface coordinates.
 */
package com.zaltatro.shortvideo.media.effect.map;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricTools;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

public class DistanceRenderInfo {
    private String TAG = DistanceRenderInfo.class.getSimpleName();
    public float mNum = 0.0f;
    private MapFilter mMapFilter = null;
    private ResourceNode mDistanceNode = null;
    private float mSurfaceWidth = 0.0f;
    private float mSurfaceHeight = 0.0f;
    private TextureInfo mTextureInfo = null;
    private float mDistance = 0.0f;

    public DistanceRenderInfo(MapFilter filter, ResourceNode distanceResourceNode){
        mMapFilter = filter;
        mDistanceNode = distanceResourceNode;
    }

    public void setSurfaceSize(float surfaceWidth, float surfaceHeight){
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
    }

    public void Init(){
        String mileage = "公里";
        Bitmap bitmap = DynamicLyricTools.convertString2Bitmap(mileage, "", Color.WHITE);
        // Deletes the texture from any earlier Init before creating a new one, so re-initialising
        // on a surface size change does not leave the old GL texture allocated.
        Destroy();
        mTextureInfo = new TextureInfo();
        OpenGlUtils.loadTexture(bitmap, mTextureInfo);
    }

    public void setSumDistance(float distance){
        mDistance = distance;
    }

    public void Destroy(){
        if(mTextureInfo != null){
            OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
            mTextureInfo = null;
        }
    }

    public void Render(float scale){
        float x = 0.05f;
        mNum = mDistance * scale;
        // Rounds to two decimals: distance 10.0 at scale 0.25 gives 2.5, which becomes 250 and
        // then 2.5 again, drawn as the characters '2', '.', '5'.
        mNum = Math.round(100 * mNum) / (float)100.0;
        String result = String.valueOf(mNum);
        String s = null;
        for(int i = 0; i < result.length(); i++){
            s = result.substring(i, i + 1);
            ResourceNode.ContentRenderNode node = mDistanceNode.GetContentRenderNode(s);
            // Scales the glyph so its pixel height is 0.11 of the surface height, which matches
            // the quad's 0.4 to 0.29 span and keeps its aspect ratio. On a 1080x1920 surface, a
            // glyph 100 high with left..right 50 wide gives step 2.112, a width of 105.6 pixels
            // and a gap of about 0.0978 of the surface width.
            float step = 0.110000014f * mSurfaceHeight / node.height;
            float mwidth = step * (node.right - node.left);
            float gap = mwidth / mSurfaceWidth;
            float nextX = x + gap;
            mMapFilter.watermarkProcess(node.texture, x, nextX, 0.4f, 0.29f, node.width, node.height, node.left, node.right);
            // Each glyph starts where the previous one ended, so the readout grows rightward from
            // x 0.05.
            x = nextX;
        }
        // The label is sized the same way, at 0.025 of the surface height to match its 0.338 to
        // 0.313 span. It sits at a fixed x of 0.35 however wide the number drew.
        float step0 = 0.025000006f * mSurfaceHeight / mTextureInfo.mTextureHeight;
        float gap0 = mTextureInfo.mTextureWidth * step0 / mSurfaceWidth;
        float x0 = 0.35f + gap0;
        mMapFilter.watermarkProcess(mTextureInfo.mTextureID, 0.35f, x0, 0.338f, 0.313f, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight, 0.0f, mTextureInfo.mTextureWidth);
    }
}
