/*
 * Video filter that draws a stats overlay on each frame. processData copies the incoming texture
 * into framebuffer 0. The render-info objects then draw textured quads onto it through
 * watermarkProcess with alpha blending, and the frame's texture id is replaced with the
 * framebuffer texture. Distance, time, speed and step readouts share one ResourceNode of glyphs.
 * init must run first to build the GL program; it then replays the stored parameters through
 * updateParam, which creates the framebuffers and per-item textures once a surface size is known.
 */
package com.zaltatro.shortvideo.media.effect.map;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.MediaEffectContext;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.svplayer.media.common.GlProgramUtils;

import java.nio.FloatBuffer;

public class MapFilter extends BaseFilter {

    private final String TAG = MapFilter.class.getSimpleName();
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float; \n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate); \n" +
            "}";

    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLAttribTextureCoordinate;
    private int mGLUniformTexture;
    /**
     * Reused for every quad: watermarkProcess overwrites these buffers with new vertex and texture
     * coordinates before each draw.
     */
    private FloatBuffer mVertexCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEX_COORD);
    private FloatBuffer mTextureCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.TEXTURE_COORD);
    private MediaEffectContext mMediaEffectContext = null;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private TimeRenderInfo mTimeRenderInfo;
    private DistanceRenderInfo mDistanceRenderInfo;
    private SpeedRenderInfo mSpeedRenderInfo;
    private SumStepRenderInfo mSumStepRenderInfo;
    private NoteRenderInfo mNoteRenderInfo;
    private MusicNameRenderInfo mMusicNameRenderInfo;

    /**
     * Shared by the distance, time, speed and step render infos, which look up character glyphs in
     * it; it is created again in updateParam if destroy nulled it.
     */
    private ResourceNode mResourceNode;

    public MapFilter(MediaEffectContext mediaEffectContext){
        mFilterType = 121;
        mBaseParam = new MapParam();
        mMediaEffectContext = mediaEffectContext;
        mResourceNode = new ResourceNode();
        mDistanceRenderInfo = new DistanceRenderInfo(this, mResourceNode);
        mTimeRenderInfo = new TimeRenderInfo(this, mResourceNode);
        mSpeedRenderInfo = new SpeedRenderInfo(this, mResourceNode);
        mSumStepRenderInfo = new SumStepRenderInfo(this, mResourceNode);
        mNoteRenderInfo = new NoteRenderInfo(this);
        mMusicNameRenderInfo = new MusicNameRenderInfo(this);
    }

    /**
     * Every field listed must be present and positive. The music name is not required: when it is
     * empty, processData skips the note and music name items.
     */
    private boolean checkParam(MapParam param){
        boolean ret = param != null &&
                param.mSurfaceWidth > 0 &&
                param.mSurfaceHeight > 0 &&
                param.mDurationTimeImgPath != null &&
                param.mSpeedImgPath != null &&
                param.mStepSpeedImgPath != null &&
                param.mSumStep > 0 &&
                param.mSumDistance > 0 &&
                param.mSumVideoTime > 0 &&
                param.mNoteImgPathArray != null;
        return ret;
    }

    /**
     * Stores a copy of the parameters and rebuilds GL resources only when the surface size
     * changes; otherwise it just pushes the new readout values. A parameter set that fails
     * checkParam clears mParamIsSet, so processData stops drawing until valid values arrive.
     */
    @Override
    public void updateParam(BaseParam param){
        if(param == null){
            return;
        }
        ((MapParam)mBaseParam).copyValueFrom((MapParam)param);
        mParamIsSet = checkParam((MapParam)mBaseParam);

        if(mParamIsSet) {
            // The first valid call always takes this branch, because the stored size starts at 0
            // and destroy resets it to 0, while checkParam requires a positive size.
            if (mSurfaceWidth != ((MapParam)mBaseParam).mSurfaceWidth || mSurfaceHeight != ((MapParam)mBaseParam).mSurfaceHeight) {
                mSurfaceWidth = ((MapParam)mBaseParam).mSurfaceWidth;
                mSurfaceHeight = ((MapParam)mBaseParam).mSurfaceHeight;
                // Framebuffers are sized to the surface, so the old pair must be released before a
                // pair of the new size is created.
                if(mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null){
                    OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
                    mFBOLen = 0;
                    mFramebuffers = null;
                    mFramebufferTextures = null;
                }
                if(mFramebuffers == null && mFramebufferTextures == null){
                    mFBOLen = 2;
                    mFramebuffers = new int[mFBOLen];
                    mFramebufferTextures = new int[mFBOLen];
                    OpenGlUtils.createFrameBuffer(mSurfaceWidth, mSurfaceHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
                }

                // After destroy every item is null; recreating them here lets a destroy followed
                // by init and updateParam work again.
                if(mResourceNode == null){
                    mResourceNode = new ResourceNode();
                    mDistanceRenderInfo = new DistanceRenderInfo(this, mResourceNode);
                    mTimeRenderInfo = new TimeRenderInfo(this, mResourceNode);
                    mSpeedRenderInfo = new SpeedRenderInfo(this, mResourceNode);
                    mSumStepRenderInfo = new SumStepRenderInfo(this, mResourceNode);
                    mNoteRenderInfo = new NoteRenderInfo(this);
                    mMusicNameRenderInfo = new MusicNameRenderInfo(this);
                }
                // The shared glyph resources are initialised before the items that use them.
                mResourceNode.Init(((MapParam)mBaseParam).mTypeface);

                mDistanceRenderInfo.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                mDistanceRenderInfo.Init();
                mDistanceRenderInfo.setSumDistance(((MapParam)mBaseParam).mSumDistance);

                mTimeRenderInfo.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                mTimeRenderInfo.Init(((MapParam)mBaseParam).mDurationTimeImgPath);
                mTimeRenderInfo.SetSumStepTime(((MapParam)mBaseParam).mSumStepTime);

                mSpeedRenderInfo.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                mSpeedRenderInfo.Init(((MapParam)mBaseParam).mSpeedImgPath);
                mSpeedRenderInfo.SetSpeedContent(((MapParam)mBaseParam).mSpeedContent);

                mSumStepRenderInfo.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                mSumStepRenderInfo.Init(((MapParam)mBaseParam).mStepSpeedImgPath);
                mSumStepRenderInfo.SetSumStep(((MapParam)mBaseParam).mSumStep);

                mNoteRenderInfo.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                mNoteRenderInfo.Init(((MapParam)mBaseParam).mNoteImgPathArray);

                mMusicNameRenderInfo.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                mMusicNameRenderInfo.Init(((MapParam)mBaseParam).mMusicName);
            } else {
                mDistanceRenderInfo.setSumDistance(((MapParam)mBaseParam).mSumDistance);
                mTimeRenderInfo.SetSumStepTime(((MapParam)mBaseParam).mSumStepTime);
                mSpeedRenderInfo.SetSpeedContent(((MapParam)mBaseParam).mSpeedContent);
                mSumStepRenderInfo.SetSumStep(((MapParam)mBaseParam).mSumStep);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the filter's parameters without going through
     * updateParam.
     */
    @Override
    public BaseParam getParam() {
        MapParam mapParam = new MapParam();
        mapParam.copyValueFrom((MapParam)mBaseParam);
        return mapParam;
    }

    /**
     * Invalid arguments leave mIsInit false, so processData and destroy do nothing.
     */
    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectApi) {
        if(textureWidth <= 0 || textureHeight <= 0 || mediaEffectApi == null){
            return;
        }

        this.mTextureWidth = textureWidth;
        this.mTextureHeight = textureHeight;
        this.mMediaEffectAPI = mediaEffectApi;

        mGLProgId = GlProgramUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        // Set before updateParam so the replayed parameters build their GL resources once the
        // program exists.
        mIsInit = true;
        // Replays any parameters set before init. getParam returns a copy, so copyValueFrom never
        // copies an object onto itself.
        updateParam(getParam());

        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    /**
     * Releases the program, framebuffers and every item, and nulls them.
     */
    @Override
    public void destroy() {
        if(!mIsInit){
            return;
        }
        GLES20.glDeleteProgram(mGLProgId);
        if(mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null){
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }
        if(mResourceNode != null) {
            mResourceNode.Destroy();
            mResourceNode = null;
        }
        if(mDistanceRenderInfo != null) {
            mDistanceRenderInfo.Destroy();
            mDistanceRenderInfo = null;
        }
        if(mTimeRenderInfo != null) {
            mTimeRenderInfo.Destroy();
            mTimeRenderInfo = null;
        }
        if(mSpeedRenderInfo != null) {
            mSpeedRenderInfo.Destroy();
            mSpeedRenderInfo = null;
        }
        if(mSumStepRenderInfo != null){
            mSumStepRenderInfo.Destroy();
            mSumStepRenderInfo = null;
        }
        if(mNoteRenderInfo != null){
            mNoteRenderInfo.Destroy();
            mNoteRenderInfo = null;
        }

        if(mMusicNameRenderInfo != null){
            mMusicNameRenderInfo.Destroy();
            mMusicNameRenderInfo = null;
        }
        // Zeroing the surface size makes the next valid updateParam take the full rebuild path.
        mParamIsSet = false;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mIsInit = false;
    }

    // Draws the texture columns left..right into the quad spanning startX..endX and startY..endY,
    // given in normalized surface coordinates.
    public void watermarkProcess(int watermark, float startX, float endX, float startY, float endY, float pictureWidth, float pictureHeight, float left, float right) {
        // Every overlay item draws into framebuffer 0, which processData has already filled with
        // the current frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,  mFramebuffers[0]);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        GLES20.glUseProgram(mGLProgId);

        float[] vertexCoord = new float[8];
        // Maps 0..1 surface coordinates to -1..1 clip space, e.g. startX 0.05 becomes -0.9 and
        // endX 0.15 becomes -0.7. The order top-left, top-right, bottom-left, bottom-right forms
        // the triangle strip drawn below.
        vertexCoord[0] = startX * 2 - 1;
        vertexCoord[1] = endY * 2 - 1;
        vertexCoord[2] = endX * 2 - 1;
        vertexCoord[3] = endY * 2 - 1;
        vertexCoord[4] = startX * 2 - 1;
        vertexCoord[5] = startY * 2 - 1;
        vertexCoord[6] = endX * 2 - 1;
        vertexCoord[7] = startY * 2 - 1;
        OpenGlUtils.updateFloatBuffer(mVertexCoordBuffer, vertexCoord);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        float[] textureCoord = new float[8];
        // Samples only columns left..right of the texture, so one strip of a wider image can be
        // drawn. With left 20, right 70 and width 200, u runs from 0.1 to 0.35. Texture row 1 maps
        // to endY and row 0 to startY.
        textureCoord[0] = left / pictureWidth;
        textureCoord[1] = 1;
        textureCoord[2] = right / pictureWidth;
        textureCoord[3] = 1;
        textureCoord[4] = left / pictureWidth;
        textureCoord[5] = 0;
        textureCoord[6] = right / pictureWidth;
        textureCoord[7] = 0;
        OpenGlUtils.updateFloatBuffer(mTextureCoordBuffer, textureCoord);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watermark);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added without multiplying by its alpha, which treats the texture as
        // premultiplied and composites it over the frame.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Restores the default framebuffer and unbinds the texture so later filters start from a
        // clean state.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The frame is left untouched when the filter is not ready, its parameters are invalid, the
     * source is excluded, the offset is negative or the timestamp is before the offset.
     */
    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null || -1 == mediaData.mTextureId) {
            return;
        }

        if(!mParamIsSet){
            return;
        }

        MapParam mapParam = (MapParam)mBaseParam;
        // An mInvalidVideoIndex of -1 applies the overlay to all sources; any other value skips
        // only frames from that source index.
        if(-1 == mapParam.mInvalidVideoIndex || mediaData.mSourceIndex != mapParam.mInvalidVideoIndex){
            if(mapParam.mOffsetTimeMs >= 0) {
                float ts = mediaData.mTimestampMs - mapParam.mOffsetTimeMs;
                if(ts < 0){
                    return;
                }

                // The frame is copied first so the overlay items blend on top of it rather than
                // over old contents.
                mMediaEffectContext.copyTexture(mediaData.mTextureId, mFramebufferTextures[0], 0, 0,
                        mSurfaceWidth, mSurfaceHeight, OpenGlUtils.VERTEXCOORD_BUFFER);

                // Progress through the video, clamped to 0..1: with ts 3000 and mSumVideoTime 6000
                // the scale is 0.5, and with ts 9000 it is 1.5, clamped to 1. checkParam
                // guarantees a positive divisor.
                float scale = ts / mapParam.mSumVideoTime;
                if(scale < 0){
                    scale = 0;
                }
                if(scale > 1){
                    scale = 1;
                }

                mDistanceRenderInfo.Render(scale);
                mTimeRenderInfo.Render(scale);
                mSpeedRenderInfo.Render();
                mSumStepRenderInfo.Render(scale);
                // The note icon and scrolling music name appear only when a music name is set.
                if(mapParam.mMusicName != null && !mapParam.mMusicName.equals("")) {
                    mNoteRenderInfo.Render();
                    mMusicNameRenderInfo.Render();
                }

                // Later stages read the framebuffer texture, which the next frame overwrites.
                mediaData.mTextureId = mFramebufferTextures[0];
            }
        }
    }
}
