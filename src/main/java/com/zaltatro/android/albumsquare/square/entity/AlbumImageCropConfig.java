package com.zaltatro.android.albumsquare.square.entity;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.Serializable;

/**
 * How one picture of a music photo post is cropped: the crop view's size, the crop size, the
 * picture's rect inside the view, its scale and matrix, and the crop bounds. Drafts store it as
 * JSON, so the matrix and the bounds are kept as plain arrays.
 */
public class AlbumImageCropConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private int viewWidth;
    private int viewHeight;
    private int cropWidth;
    private int cropHeight;
    private int rectLeft;
    private int rectTop;
    private int rectRight;
    private int rectBottom;
    private float scale;
    private float[] matrixValues;
    private int[] bounds;

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public void setRectLeft(int rectLeft) {
        this.rectLeft = rectLeft;
    }

    public int getRectTop() {
        return rectTop;
    }

    public void setRectTop(int rectTop) {
        this.rectTop = rectTop;
    }

    public int getRectRight() {
        return rectRight;
    }

    public void setRectRight(int rectRight) {
        this.rectRight = rectRight;
    }

    public int getRectBottom() {
        return rectBottom;
    }

    public void setRectBottom(int rectBottom) {
        this.rectBottom = rectBottom;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** A new Matrix holding the stored values, or null when none was set. */
    public Matrix getMatrix() {
        if (matrixValues == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        if (matrix == null) {
            matrixValues = null;
            return;
        }
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
    }

    /** A new Rect of the stored crop bounds, or null when none was set. */
    public Rect getBounds() {
        return bounds == null ? null : new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public void setBounds(Rect rect) {
        bounds = rect == null ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom};
    }
}
