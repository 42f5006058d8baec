/*
 * Converts an incoming video texture, either plain 2D or an external OES texture from a decoder,
 * into a 2D texture in an offscreen framebuffer. Along the way it applies the frame's texture
 * transform matrix, an optional vertical flip, and a 90 or 270 degree rotation. init only
 * allocates the framebuffer and its texture. The shader program is compiled lazily in processData
 * and recompiled whenever the frame's isOes flag differs from the previous one.
 */
package com.zaltatro.svplayer.media.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.svplayer.GlUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.FrameData;
import com.zaltatro.svplayer.media.common.GlProgramUtils;

import java.nio.FloatBuffer;

/**
 * 用于做oes纹理格式转纹理 兼容oes纹理格式视频
 */
public class OesTextureTransformFilter extends FilterBase {
    private final String vertexShaderSource =
            "attribute vec4 position;\n"
                    + "attribute vec4 inputTextureCoordinate;\n"
                    + "uniform mat4 textureTransform;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main()\n"
                    + "{\n"
                    + "	textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
                    + "	gl_Position = position;\n"
                    + "}"; // 顶点着色器

    private final String fragmentShaderSource =
            "precision mediump float; \n"
                    + "varying mediump vec2 textureCoordinate; \n"
                    + "uniform sampler2D inputImageTexture; \n"
                    + "void main() \n"
                    + "{ \n"
                    + "	gl_FragColor = texture2D(inputImageTexture, textureCoordinate); \n"
                    + "}"; // 片段着色器


    private final String logTag = "OESTextureTransformFilter";

    /**
     * -1 means no program has been compiled since construction or the last release.
     */
    private int programHandle = -1;
    private int positionHandle;  // 位置 Handle
    private int textureUniformHandle;  // 纹理 Handle
    private int texCoordHandle;  // 纹理坐标 Handle
    private int transformHandle; // 变换矩阵 Handle
    /**
     * Records whether the current program was built for an external texture, so processData can
     * tell when it must rebuild.
     */
    private boolean externalTexture = false;
    /**
     * The bind target that matches the sampler type compiled into the current program.
     */
    private int textureTarget;

    public OesTextureTransformFilter() {
        filterType = 101;
    }

    private void createProgram(boolean oesTexture) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        String fragShaderSource = fragmentShaderSource;
        if (oesTexture) {
            fragShaderSource = "#extension GL_OES_EGL_image_external : require\n" + fragShaderSource;
            // The replace depends on this exact text appearing in fragmentShaderSource. External
            // textures need the samplerExternalOES type, and the extension directive is prepended
            // so it comes before any other shader code.
            fragShaderSource = fragShaderSource.replace("uniform sampler2D inputImageTexture;", "uniform samplerExternalOES inputImageTexture;");
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        programHandle = GlProgramUtils.createProgram(vertexShaderSource, fragShaderSource); //获取 Program;

        positionHandle = GLES20.glGetAttribLocation(programHandle, "position");  // 获取 position 属性;
        textureUniformHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture"); // 获取纹理 uniform handle;
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");  // 获取纹理坐标属性
        transformHandle = GLES20.glGetUniformLocation(programHandle, "textureTransform"); // 获取变换矩阵 handle
        // initialized here means the program exists. init does not set it.
        initialized = true;
    }

    @Override
    public void init(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // A size change frees the old framebuffer first, so the allocation below creates one at
        // the new size.
        if (frameBuffers != null && textures != null && (this.width != width || this.height != height)) {
            GlUtil.deleteFrameBuffers(bufferCount, frameBuffers, textures);
            frameBuffers = null;
            textures = null;
        }
        this.width = width;
        this.height = height;

        // Allocated once per size. A later init with the same size reuses the existing
        // framebuffer and texture.
        if (frameBuffers == null && textures == null) {
            // One framebuffer is enough, because processData always renders into index 0.
            bufferCount = 1;
            frameBuffers = new int[bufferCount];
            textures = new int[bufferCount];
            GlUtil.createFrameBuffers(this.width, this.height, frameBuffers, textures, bufferCount);
        }
        PlayerLog.i(logTag, "init textureWidth=" + width + " textureHeight=" + height);
    }

    @Override
    public void release() {
        // Also clears bufferCount and both arrays, so a later init allocates a new framebuffer.
        // Because initialized becomes false, the next processData recompiles the program.
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
        if (bufferCount > 0 && frameBuffers != null && textures != null) {
            GlUtil.deleteFrameBuffers(bufferCount, frameBuffers, textures);
            bufferCount = 0;
            frameBuffers = null;
            textures = null;
        }
        initialized = false;
    }

    /*
    * 执行一次渲染，输入纹理输出是 mFrameBuffers[index];
    * */
    private int renderPass(int index, int inputTexture, float[] textureTransform, boolean flipVertical, int rotationDegree) {
        // When there is no valid index, input texture or matrix, the input texture is returned
        // unchanged, so the frame passes on as it came.
        if (index < 0 || -1 == inputTexture || null == textureTransform) {
            return inputTexture; //获取不到之前pass的纹理返回输入的纹理
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index]); //绑定 frameBuffers index ；
        // The viewport uses the framebuffer size from init, not the surface size.
        GLES20.glViewport(0, 0, width, height); // 设置 viewPort;

        // 设置清屏颜色
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // 清除颜色、深度缓冲区
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(programHandle); // 启用 program。设置渲染的 program;

        // 获取顶点坐标
        FloatBuffer vertexBuffer = flipVertical ? GlUtil.VERTEX_BUFFER_FLIPPED : GlUtil.VERTEX_BUFFER;
        // 赋值顶点坐标到 positionHandle;
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // 使能位置
        GLES20.glEnableVertexAttribArray(positionHandle);

        // 按旋转角度选择纹理坐标
        FloatBuffer coordBuffer = GlUtil.TEXTURE_COORD_BUFFER;
        // Any other rotation, including 0, keeps the default texture coordinates.
        if (90 == rotationDegree) {
            coordBuffer = GlUtil.TEXTURE_COORD_BUFFER_90;
        } else if (270 == rotationDegree) {
            coordBuffer = GlUtil.TEXTURE_COORD_BUFFER_270;
        }
        // 赋值纹理坐标
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        // 使能纹理坐标
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // 赋值变换矩阵
        GLES20.glUniformMatrix4fv(transformHandle, 1, false, textureTransform, 0);

        // 激活纹理单元0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The target chosen in createProgram is used here, so an OES texture is bound to the
        // external target and a 2D texture to GL_TEXTURE_2D.
        GLES20.glBindTexture(textureTarget, inputTexture);
        // 将纹理单元0 赋给片段着色器的 inputImageTexture
        GLES20.glUniform1i(textureUniformHandle, 0);

        // -------------------------draw-----------------------
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // -------------------------draw-----------------------

        GLES20.glUseProgram(0);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        // 解绑纹理
        GLES20.glBindTexture(textureTarget, 0);
        // 解绑 FBO，本次渲染完成
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The output texture belongs to this filter and is overwritten by the next frame.
        return textures[index];
    }

    @Override
    public void processData(FrameData frameData) {
        if (null == frameData) {
            return;
        }

        // Recompiles on first use, after release, and whenever input switches between OES and 2D,
        // deleting the old program first. The render call below flips vertically when flipMode is
        // 0, and its result replaces frameData.textureId for the next filter.
        if (!initialized || externalTexture != frameData.isOes) {
            if (programHandle != -1) {// 如果为true，说明已经进行过编译链接了
                GLES20.glDeleteProgram(programHandle);
            }
            createProgram(frameData.isOes);
            externalTexture = frameData.isOes;
        }
        //渲染
        frameData.textureId = renderPass(0, frameData.textureId, frameData.transformMatrix, (frameData.flipMode == 0), frameData.rotation);
    }
}
