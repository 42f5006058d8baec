/*
 * Scales or crops a frame's texture into an offscreen framebuffer of the configured surface size
 * and passes that texture on in place of the input. setParam supplies the size and fit mode and
 * rebuilds the framebuffer when the size changes. init compiles the shader program and must
 * succeed before processData acts. Frames already at the surface size pass through untouched. All
 * GLES20 calls need a current GL context on the calling thread.
 */
package com.zaltatro.svplayer.media.filter;

import android.opengl.GLES20;

import com.zaltatro.svplayer.GlUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.FrameData;
import com.zaltatro.svplayer.media.common.GlProgramUtils;
import com.zaltatro.svplayer.media.common.TextureHolder;

import java.nio.FloatBuffer;

public class TextureCropFilter extends FilterBase {
    private final String tag = TextureCropFilter.class.getSimpleName();

    //特效数据
    private TextureHolder texture = null;

    /**
     * Fit mode the current vertices were computed for; drawTexture compares it with each frame's
     * mode.
     */
    private int fitMode = 0;

    /**
     * Input size the current vertices were computed for; setParam resets it to the surface size.
     */
    private int picWidth = 0;
    private int picHeight = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    /**
     * Full-screen quad as a triangle strip in x,y pairs: bottom-left, bottom-right, top-left,
     * top-right. drawTexture overwrites it with the fitted rectangle.
     */
    private float[] vertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(vertices);
    private int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private int textureUniform; //输入纹理

    public TextureCropFilter() {
        super();

        // Key under which FilterGroup stores this filter.
        filterType = 100;
        param = new SurfaceParam();
    }

    @Override
    public void setParam(FilterParam _param) {
        // Casts to SurfaceParam, so any other FilterParam subclass throws ClassCastException.
        // fitMode is copied on every call, while the framebuffer is touched only when the size
        // changes.
        if (_param != null) {
            ((SurfaceParam) param).copyFrom((SurfaceParam) _param);
            // 宽高发生变化，重新生成帧缓冲区。
            if (surfaceWidth != ((SurfaceParam) param).surfaceWidth ||
                    surfaceHeight != ((SurfaceParam) param).surfaceHeight) {
                surfaceWidth = ((SurfaceParam) param).surfaceWidth;
                surfaceHeight = ((SurfaceParam) param).surfaceHeight;

                // Resetting the cached input size forces drawTexture to recompute vertices for the
                // new surface, because any frame that reaches it differs from the surface size.
                picWidth = surfaceWidth;
                picHeight = surfaceHeight;

                //重新生成帧缓冲区。
                if (bufferCount > 0 && null != frameBuffers && null != textures) {
                    GlUtil.deleteFrameBuffers(bufferCount, frameBuffers, textures);
                    bufferCount = 0;
                    frameBuffers = null;
                    textures = null;
                }

                // Both arrays are null here, either after the deletion above or because none
                // existed yet. One buffer suffices since rendering only uses index 0.
                if (null == frameBuffers && null == textures) {
                    bufferCount = 1;

                    frameBuffers = new int[bufferCount];
                    textures = new int[bufferCount];

                    GlUtil.createFrameBuffers(surfaceWidth, surfaceHeight, frameBuffers, textures, bufferCount);
                }

            }
            // Set even when the size is unchanged, so an update that only changes fit mode still
            // enables processData.
            paramSet = true;
        }
    }

    @Override
    public FilterParam getParam() {
        // Returns a copy, so a caller's edits take effect only through setParam.
        SurfaceParam dest = new SurfaceParam();
        dest.copyFrom((SurfaceParam) param);
        return dest;
    }

    @Override
    public void init(int _width, int _height) {
        // Non-positive sizes leave the filter uninitialized; processData then logs and skips every
        // frame.
        if (_width > 0 && _height > 0) {
            this.width = _width;
            this.height = _height;

            // Create program
            program = GlProgramUtils.createProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
            positionAttrib = GLES20.glGetAttribLocation(program, "position");
            textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");

            texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            // release drops the buffers but keeps paramSet and the surface size, so an init after
            // release rebuilds the buffers here without a new setParam.
            if (paramSet && null == frameBuffers && null == textures && surfaceWidth > 0 && surfaceHeight > 0) {
                bufferCount = 1;
                frameBuffers = new int[bufferCount];
                textures = new int[bufferCount];
                GlUtil.createFrameBuffers(surfaceWidth, surfaceHeight, frameBuffers, textures, bufferCount);
            }
            initialized = true;
        }
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(program);

        if (bufferCount > 0 && null != frameBuffers && null != textures) {
            GlUtil.deleteFrameBuffers(bufferCount, frameBuffers, textures);
            bufferCount = 0;
            frameBuffers = null;
            textures = null;
        }
        initialized = false;
    }

    /*
     * 把纹理绘制到别一个纹理上
     * */
    private int drawTexture(int surfaceTextureId, int textureWidth, int textureHeight, int inFitMode, final int bufferId, boolean bFlip) {
        //绑定帧缓冲区。
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[bufferId]);
        // Renders into frameBuffers[bufferId] over the whole surface, cleared to opaque black so
        // areas left uncovered by a letterboxed frame stay black. drawTexture returns the texture
        // attached to that buffer.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(program);
        //尺寸或模式变化时才重新计算顶点坐标
        if (textureWidth != picWidth || textureHeight != picHeight || inFitMode != fitMode) {
            //缓存参数
            picWidth = textureWidth;
            picHeight = textureHeight;
            fitMode = inFitMode;
            int picWidthTmp = textureWidth;
            int picHeightTmp = textureHeight;
            // Example used below: a 1920x1080 input on a 1080x1920 surface gives picRatio about
            // 1.778 and surfaceRatio 0.5625.
            float picRatio = picWidthTmp * 1.0f / picHeightTmp;
            float surfaceRatio = surfaceWidth * 1.0f / surfaceHeight;
            PlayerLog.i(tag, "cutTexture: picWidth:" + textureWidth + " picHeight:" + textureHeight + " fitMode:" + inFitMode);
            switch (inFitMode) {
                // The input is drawn at its own pixel size, centered; a larger input spills past
                // the viewport edges.
                case 0://保持原尺寸
                    break;
                case 1://完全适应
                    // Example: 1080 wide and 1080 / 1.778 = 607 tall, leaving bars above and
                    // below.
                    if (picRatio > surfaceRatio) {
                        picWidthTmp = surfaceWidth;
                        picHeightTmp = (int) (surfaceWidth / picRatio);
                    } else {
                        picHeightTmp = surfaceHeight;
                        picWidthTmp = (int) (surfaceHeight * picRatio);
                    }
                    PlayerLog.i(tag, "cutTexture: picWidthTmp:" + (float) picWidthTmp + " picHeightTmp:" + (float) picHeightTmp + " fitMode:" + inFitMode);
                    break;
                case 2://裁剪模式
                    // Example: 1920 tall and 1920 * 1.778 = 3413 wide, so the sides fall outside
                    // the viewport and are cut off.
                    if (picRatio > surfaceRatio) {
                        picHeightTmp = surfaceHeight;
                        picWidthTmp = (int) (surfaceHeight * picRatio);
                    } else {
                        picWidthTmp = surfaceWidth;
                        picHeightTmp = (int) (surfaceWidth / picRatio);
                    }
                    break;
                case 3://按宽度适应
                    // Height follows the width and may exceed or fall short of the surface height.
                    picWidthTmp = surfaceWidth;
                    picHeightTmp = (int) (surfaceWidth / picRatio);
                    break;
                case 4://智能适应 - 空白不足五分之一时铺满裁剪，否则完全适应
                    // Fits first, then fills if the leftover gap is positive but under a fifth of
                    // that side. Example: a 1080x1600 input on 1080x1920 takes the else branch at
                    // about 1080x1600. Its 320 gap is under 384, so it becomes 1920 tall and 1296
                    // wide, cropping the sides.
                    if (surfaceRatio > picRatio) {
                        picHeightTmp = surfaceHeight;
                        picWidthTmp = (int) (surfaceHeight * picRatio);
                        if ((float) (surfaceWidth - picWidthTmp) > 0.0f && (surfaceWidth - picWidthTmp) < (surfaceWidth / 5.0f)) {
                            picWidthTmp = surfaceWidth;
                            picHeightTmp = (int) (surfaceWidth / picRatio);
                        }
                    } else {
                        picWidthTmp = surfaceWidth;
                        picHeightTmp = (int) (surfaceWidth / picRatio);
                        if ((float) (surfaceHeight - picHeightTmp) > 0.0f && (surfaceHeight - picHeightTmp) < (surfaceHeight / 5.0f)) {
                            picHeightTmp = surfaceHeight;
                            picWidthTmp = (int) (surfaceHeight * picRatio);
                        }
                    }
                    break;
                default:
                    break;
            }

            // Snaps results within one pixel of the surface to the exact size, absorbing int
            // truncation such as 1919 against 1920.
            if (Math.abs(picWidthTmp - surfaceWidth) <= 1) {
                picWidthTmp = surfaceWidth;
            }

            if (Math.abs(picHeightTmp - surfaceHeight) <= 1) {
                picHeightTmp = surfaceHeight;
            }

            // The scale s on each axis gives a centered margin of (1 - s) / 2 in 0..1 space, and
            // *2 - 1 maps that to clip space with edges at -s and +s. In the fit example s is
            // 607/1920 = 0.316, so y spans -0.316 to 0.316. In the crop example x reaches -3.16
            // and 3.16.
            float wScaleRatio = picWidthTmp * 1.0f / surfaceWidth;
            float hScaleRatio = picHeightTmp * 1.0f / surfaceHeight;

            //此处算法源于在0-1坐标系OpenGL默认坐标原点在左下角。
            float dw = 1.0f - wScaleRatio;
            float dh = 1.0f - hScaleRatio;

            float minTmp = 0.0f;
            float maxTmp = 1.0f;

            dw /= 2.0f;
            dh /= 2.0f;

            //genTexturePortSetting
            minTmp = dw;
            maxTmp = (1.0f - dw);

            float left = minTmp * 2.0f - 1.0f;
            float right = maxTmp * 2.0f - 1.0f;

            minTmp = dh;
            maxTmp = (1.0f - dh);

            float top = minTmp * 2.0f - 1.0f;
            float bottom = maxTmp * 2.0f - 1.0f;
            vertices[0] = vertices[4] = left; //left
            vertices[2] = vertices[6] = right; //right

            // renderFrame always passes false, so the first two vertices take the lower y.
            if (bFlip) {
                vertices[1] = vertices[3] = bottom; //bottom
                vertices[5] = vertices[7] = top; //top
            } else {
                vertices[1] = vertices[3] = top; //top
                vertices[5] = vertices[7] = bottom; //bottom
            }
        }

        // Refilled on every draw because the vertices array may have changed since the previous
        // one.
        GlUtil.fillFloatBuffer(vertexBuffer, vertices);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, GlUtil.TEX_COORD_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, surfaceTextureId);
        GLES20.glUniform1i(textureUniform, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);


        // Unbinds texture, framebuffer and program so later drawing on this context targets the
        // default framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        return textures[bufferId];
    }

    /*
     * 帧数据绘制
     * */
    private int renderFrame(int input_texture, int textureWidth, int textureHeight, int _fitMode) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // renderFrame always uses buffer 0, so the returned texture is overwritten by the next
        // frame and deleted by release or a size change.
        int outTexture = textures[0];
        drawTexture(input_texture, textureWidth, textureHeight, _fitMode, 0, false);

        return outTexture;
    }

    private boolean isSameSize(int pictureWidth, int pictureHeight) {
        return (surfaceWidth == pictureWidth && surfaceHeight == pictureHeight);
    }

    @Override
    public void processData(FrameData data) {
        if (initialized && data != null) {
            if (false == paramSet) {
                return;
            }

            // Only the size is compared, so a frame already at the surface size skips drawing
            // whatever its fit mode.
            if (true == isSameSize(data.width, data.height))
                return;

            SurfaceParam _param = (SurfaceParam) param;
            // Hands the filter's own texture downstream and reports the surface size, so later
            // stages see the fitted frame.
            data.textureId = renderFrame(data.textureId, data.width, data.height, _param.fitMode);
            data.width = surfaceWidth;
            data.height = surfaceHeight;
        } else {
            // Reached when the filter is uninitialized or data is null.
            PlayerLog.e(tag, "processData param is error mIsInit=" + initialized + " mParamIsSet=" + paramSet);
        }
    }
}
