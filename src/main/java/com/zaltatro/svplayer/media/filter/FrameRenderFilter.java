/*
 * Draws a 2D texture into the bound framebuffer as a quad sized and centred in the surface
 * according to a fit mode. setParam takes a SurfaceParam2 with the surface size and fit mode, and
 * init compiles the shader program. processData then builds the quad for the frame's picture size
 * and draws it with a viewport covering the whole surface, leaving black bars wherever the quad is
 * smaller. The quad is cached and rebuilt only when the picture size, fit mode or surface size
 * changes.
 */
package com.zaltatro.svplayer.media.filter;

import android.opengl.GLES20;

import com.zaltatro.svplayer.GlUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.FrameData;
import com.zaltatro.svplayer.media.common.GlProgramUtils;

import java.nio.FloatBuffer;

/**
 * 按适配模式将纹理绘制到 surface
 */
public class FrameRenderFilter extends FilterBase {
    private final String tag = FrameRenderFilter.class.getSimpleName();
    private int programHandle;  // 渲染 Program Handle
    private int positionHandle;  // 位置 Handle
    private int textureUniformHandle;  // 纹理 Handle
    private int texCoordHandle;  // 纹理坐标 Handle

    /**
     * fitMode, lastPicWidth and lastPicHeight record the inputs of the last quad, so
     * calcVertexCoords can return the cached buffer when they repeat.
     */
    private int fitMode = 0;
    private int lastPicWidth = 0;
    private int lastPicHeight = 0;
    /**
     * Despite the names, textureWidth and textureHeight hold the surface size copied from the last
     * SurfaceParam2.
     */
    private int textureWidth = 0;
    private int textureHeight = 0;
    /**
     * Set when the surface size changes. It forces the next calcVertexCoords to rebuild the quad
     * even if the picture size and fit mode are unchanged.
     */
    private boolean paramsDirty = false;

    private float[] vertexCoords = GlUtil.VERTEX_COORDS;// 顶点坐标
    private FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(vertexCoords); // 顶点坐标 Buffer

    public FrameRenderFilter() {
        filterType = 106;
        // param is set to a SurfaceParam2 here, and setParam and processData cast it to that type.
        param = new SurfaceParam2();
    }

    @Override
    public void setParam(FilterParam param) {
        // Values are copied into this filter's own param object rather than keeping the caller's.
        // Only a change of surface size marks the quad dirty. A change of fit mode alone is still
        // picked up, because calcVertexCoords compares the mode read from param with the cached
        // one.
        if (null != param) {
            ((SurfaceParam2) this.param).copyFrom((SurfaceParam2) param);
            if (textureWidth != ((SurfaceParam2) this.param).surfaceWidth ||
                    textureHeight != ((SurfaceParam2) this.param).surfaceHeight) {


                textureWidth = ((SurfaceParam2) this.param).surfaceWidth;
                textureHeight = ((SurfaceParam2) this.param).surfaceHeight;
                fitMode = ((SurfaceParam2) this.param).fitMode;
                paramsDirty = true;
            }
            PlayerLog.e(tag, "999111 updateParam: " + ((SurfaceParam2) this.param).toString());
            paramSet = true;
        }
    }


    @Override
    public void init(int width, int height) {
        // Non-positive sizes leave the filter uninitialized, so processData logs and draws
        // nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        this.width = width;
        this.height = height;


        String vertexShader = "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}";

        // Alpha is forced to 1.0, so the drawn frame is opaque whatever alpha the source texture
        // holds.
        String fragmentShader = "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb,1.0);\n"
                + "}";

        programHandle = GlProgramUtils.createProgram(vertexShader, fragmentShader);


        positionHandle = GLES20.glGetAttribLocation(programHandle, "position");  // 获取 position 属性;
        textureUniformHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");  // 获取纹理坐标属性
        initialized = true;
    }

    @Override
    public void release() {
        // Only the program is deleted. The attribute and uniform handles keep their old values
        // until init runs again.
        GLES20.glDeleteProgram(programHandle);

        initialized = false;
    }

    @Override
    public void processData(FrameData frameData) {
        if (!initialized || null == frameData) {
            PlayerLog.e(tag, "999111 processData param is error mIsInit=" + initialized + " mParamIsSet=" + paramSet);
            return;
        }
        // Without a SurfaceParam2 there is no surface size for the viewport or the quad, so
        // nothing is drawn.
        if (!paramSet) {
            PlayerLog.e(tag, "999111 processData: mParamIsSet:" + paramSet);
            return;
        }

        // mirrorOut is passed as false, so processData never flips the quad.
        FloatBuffer vertexBuffer = calcVertexCoords(frameData.picWidth, frameData.picHeight, ((SurfaceParam2) param).fitMode, false);
        // The viewport covers the whole surface, and the clear below paints every part outside the
        // quad black.
        GLES20.glViewport(0, 0, ((SurfaceParam2) param).surfaceWidth, ((SurfaceParam2) param).surfaceHeight);
        // 设置清屏颜色
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // 清除颜色、深度缓冲区
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(programHandle); // 启用 program。设置渲染的 program

        // 赋值顶点坐标到 positionHandle;
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        // 赋值纹理坐标
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, GlUtil.TEXTURE_COORD_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameData.textureId);

        // 将纹理单元0 赋给片段着色器的 inputImageTexture
        GLES20.glUniform1i(textureUniformHandle, 0);

        // The four vertices form a triangle strip in the order bottom-left, bottom-right,
        // top-left, top-right, which is the order calcVertexCoords writes them.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        // 解绑纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Returns a centred quad in normalized device coordinates, with its size set by scaling the
     * picture to the surface according to the fit mode. Example for fit mode 1 with a 1080x1920
     * surface and a 1920x1080 picture: videoScale 1.778 exceeds surfaceScale 0.5625, so the size
     * becomes 1080x607. That gives x from -1 to 1 and y from -0.316 to 0.316.
     */
    private FloatBuffer calcVertexCoords(int picWidth, int picHeight, int fitMode, boolean mirrorOut) {
        // The cached buffer is reused only when nothing is marked dirty and the picture size and
        // mode match the previous call.
        if (!paramsDirty) {
            if (picWidth == lastPicWidth &&
                    picHeight == lastPicHeight && fitMode == this.fitMode) {
                return vertexBuffer;
            }
        }
        lastPicWidth = picWidth;
        lastPicHeight = picHeight;
        this.fitMode = fitMode;
        paramsDirty = false;

        float picWidthTmp = picWidth;
        float picHeightTmp = picHeight;
        float videoScale = picWidthTmp / picHeightTmp;
        // A zero surface height yields an infinite or NaN scale here rather than an exception,
        // since this is float division.
        float surfaceScale = ((float) textureWidth) / textureHeight;
        PlayerLog.e(tag, "999111 calcuteVertexCoordBuffer: picWidth:" + picWidth + " picHeight:" + picHeight + " fitMode:" + fitMode);
        switch (fitMode) {
            case 1: {
                // 按比例完整显示
                if (videoScale > surfaceScale) {
                    // When the picture is relatively wider than the surface, the width is fitted
                    // and the height shrunk. Otherwise the height is fitted and the width shrunk.
                    picHeightTmp = (int) (textureWidth / videoScale);
                    picWidthTmp = textureWidth;
                } else {
                    picHeightTmp = textureHeight;
                    picWidthTmp = (int) (textureHeight * videoScale);
                }
                PlayerLog.i(tag, "cutTexture: picWidthTmp:" + picWidthTmp + " picHeightTmp:" + picHeightTmp + " fitMode:" + fitMode);
            }
            break;
            case 2: {
                // 按比例铺满
                if (videoScale > surfaceScale) {
                    // This is the opposite choice to mode 1. The dimension that would leave a gap
                    // is filled, and the other one overflows the surface and is clipped.
                    picHeightTmp = textureHeight;
                    picWidthTmp = (int) (textureHeight * videoScale);
                } else {
                    picWidthTmp = textureWidth;
                    picHeightTmp = (int) (textureWidth / videoScale);
                }
            }
            break;
            case 3: {
                // 宽度铺满，高度按比例
                picWidthTmp = textureWidth;
                // The resulting height can be larger or smaller than the surface, depending on the
                // picture ratio.
                picHeightTmp = (int) (textureWidth / videoScale);
            }
            break;
            case 4: {
                // 按比例完整显示，剩余边距小于 1/5 时铺满
                if (surfaceScale > videoScale) {
                    // Example with a 1080x1920 surface and a 1080x1800 picture: scale 0.6 is above
                    // 0.5625, so the else branch runs and width 1080 gives height 1800. The
                    // 120-pixel gap is under 384, so the height becomes 1920 and the width 1152,
                    // cropping the sides slightly.
                    picHeightTmp = textureHeight;
                    picWidthTmp = (int) (textureHeight * videoScale);

                    float diffWidth = textureWidth - picWidthTmp;
                    if (diffWidth > 0.0f && diffWidth < textureWidth / 5.0f) {
                        picWidthTmp = textureWidth;
                        picHeightTmp = (int) (textureWidth / videoScale);
                    }
                } else {
                    picWidthTmp = textureWidth;
                    picHeightTmp = (int) (textureWidth / videoScale);

                    float diffHeight = textureHeight - picHeightTmp;
                    if (diffHeight > 0.0f && diffHeight < textureHeight / 5.0f) {
                        picHeightTmp = textureHeight;
                        picWidthTmp = (int) (textureHeight * videoScale);
                    }
                }
            }
            break;
            // Any other mode keeps the picture's own pixel size, centred on the surface.
            default:
                // 其他模式保持原尺寸
                break;
        }
        // Snaps sizes that are within one pixel of the surface, which the int casts above can
        // produce, so a full-size quad reaches the edges exactly.
        if (Math.abs(picWidthTmp - textureWidth) <= 1.0f) {
            picWidthTmp = textureWidth;
        }
        if (Math.abs(picHeightTmp - textureHeight) <= 1.0f) {
            picHeightTmp = textureHeight;
        }

        // seatX and seatY are the margins on each side as a fraction of the surface. The
        // expression value*2-1 then maps a 0..1 position to the -1..1 range.
        float seatWScale = picWidthTmp / textureWidth;
        float seatHScale = picHeightTmp / textureHeight;
        float seatX = (1 - seatWScale) / 2;
        float seatY = (1 - seatHScale) / 2;

        float[] vertexCoordTmp = new float[8];
        vertexCoordTmp[0] = seatX * 2 - 1;
        vertexCoordTmp[4] = vertexCoordTmp[0];
        vertexCoordTmp[2] = (1 - seatX) * 2 - 1;
        vertexCoordTmp[6] = vertexCoordTmp[2];
        vertexCoordTmp[1] = seatY * 2 - 1;
        vertexCoordTmp[3] = vertexCoordTmp[1];
        vertexCoordTmp[5] = (1 - seatY) * 2 - 1;
        vertexCoordTmp[7] = vertexCoordTmp[5];
        // Swapping the bottom y values with the top ones flips the image vertically.
        if (mirrorOut) {
            //上下翻转，交换上下两边的 y 坐标
            float bottom = vertexCoordTmp[1];
            vertexCoordTmp[1] = vertexCoordTmp[5];
            vertexCoordTmp[3] = vertexCoordTmp[5];

            vertexCoordTmp[5] = bottom;
            vertexCoordTmp[7] = bottom;
        }

        //写回顶点坐标并更新 Buffer
        System.arraycopy(vertexCoordTmp, 0, vertexCoords, 0, vertexCoords.length);

        // The same buffer object is rewritten and returned, so it also serves the cached path
        // above.
        GlUtil.updateFloatBuffer(vertexBuffer, vertexCoords);
        return vertexBuffer;
    }

}
