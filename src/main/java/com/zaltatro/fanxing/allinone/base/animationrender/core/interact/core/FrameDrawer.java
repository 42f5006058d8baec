/*
 * Draws one frame bitmap of a BitmapFrameLoader onto a canvas, fitted to the canvas for an
 * ImageView scale type. draw first has the ScaleCalculator work out scale and offsets from the
 * canvas size and the loader's bounds, then drawBitmap builds a matrix from those results and
 * paints the frame. One Paint and one Matrix are reused for every frame.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core.a.ScaleCalculator;

public class FrameDrawer {

    private BitmapFrameLoader videoEntity;

    public FrameDrawer(BitmapFrameLoader videoEntity) {
        this.videoEntity = videoEntity;
        scaleHelper = new ScaleCalculator();
    }

    private ScaleCalculator scaleHelper;

    private PaintMatrixHolder paintMatrixHolder = new PaintMatrixHolder();

    public void draw(Canvas canvas, int frameIndex, ImageView.ScaleType scaleType) {
        // canvas尺寸和绘制范围，计算出展示的frame应该scale的值
        scaleHelper.calculate((float) canvas.getWidth(), (float) canvas.getHeight(), (float) videoEntity.getBounds().width(), (float) videoEntity.getBounds().height(), scaleType);
        // buildMatrix reads the scale and offset fields of scaleHelper, so calculate must run
        // first for this canvas size.
        drawBitmap(canvas, videoEntity.getFrame(frameIndex));
    }

    private void drawBitmap(Canvas canvas, Bitmap frame) {
        if (canvas == null) {
            return;
        }
        // Drawing a recycled bitmap throws, so such a frame is skipped and the canvas is left
        // untouched.
        if (frame == null || frame.isRecycled()) {
            return;
        }
        Matrix matrix = buildMatrix();
        Paint paint = paintMatrixHolder.getPaint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setAlpha(255);
        //缩放到目标位置
        matrix.preScale(videoEntity.getBounds().width() * 1.0f/ frame.getWidth(),videoEntity.getBounds().width() * 1.0f/ frame.getWidth());
        canvas.drawBitmap(frame, matrix, paint);
    }

    private Matrix buildMatrix() {
        Matrix matrix = paintMatrixHolder.getMatrix();
        matrix.postScale(scaleHelper.scaleX.floatValue(), scaleHelper.scaleY.floatValue());
        matrix.postTranslate(scaleHelper.offsetX, scaleHelper.offsetY);
        return matrix;
    }


    /**
     * Each getter resets its object, so no settings carry over from the previous frame.
     */
    private class PaintMatrixHolder {
        private Paint paint;
        private Matrix matrix;

        public PaintMatrixHolder() {
            this.paint = new Paint();
            this.matrix = new Matrix();
        }

        public Paint getPaint() {
            paint.reset();
            return paint;
        }

        public Matrix getMatrix() {
            matrix.reset();
            return matrix;
        }
    }
}
