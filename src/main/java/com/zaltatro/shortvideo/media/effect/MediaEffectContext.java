package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.svplayer.media.common.GlProgramUtils;

import java.nio.FloatBuffer;

/** What the effect filters share on the engine's GL thread: the copy of one texture into another. */
public class MediaEffectContext {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private int mProgram;
    private int mPosition;
    private int mTextureCoordinate;
    private int mTexture;
    private final int[] mFramebuffer = new int[1];
    private final FloatBuffer mTextureCoordBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.TEXTURE_COORD);

    /**
     * Draws the source texture into the destination texture's rectangle (x, y, width, height), over the
     * quad that vertexCoord gives in clip space.
     */
    public void copyTexture(int srcTexture, int dstTexture, int x, int y, int width, int height, FloatBuffer vertexCoord) {
        if (mProgram == 0) {
            mProgram = GlProgramUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mPosition = GLES20.glGetAttribLocation(mProgram, "position");
            mTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
            mTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
            OpenGlUtils.createFrameBuffer(mFramebuffer, 1);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, dstTexture, 0);
        GLES20.glViewport(x, y, width, height);
        GLES20.glUseProgram(mProgram);
        vertexCoord.position(0);
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 0, vertexCoord);
        GLES20.glEnableVertexAttribArray(mPosition);
        GLES20.glVertexAttribPointer(mTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTexture);
        GLES20.glUniform1i(mTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPosition);
        GLES20.glDisableVertexAttribArray(mTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
