/*
 * Scales a background bitmap uniformly so it covers an area taken from the top fragment's view, or
 * from the screen when there is none, less this view's padding. setImageBitmap stores that scale
 * as baseMatrix; panBy applies a horizontal shift on top of it, and restoreBaseMatrix returns to
 * it. ImageView uses the image matrix only with the MATRIX scale type, so that type has to be set
 * for these to show.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

public class PlayerBgImageView extends ImageView {
    private Bitmap bitmap;
    private Matrix baseMatrix;

    public PlayerBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        DebugLog.log("PlayerBgImageView", "setImageBitmap");
        this.bitmap = bitmap;
        // A null bitmap leaves the baseMatrix from the previous bitmap in place.
        if (null != this.bitmap) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int canvasWidth = 0;
            int canvasHeight = 0;
            int paddingBottom = 0;
            if (null != FragmentLauncher.getTopFragment()
                    && null != FragmentLauncher.getTopFragment().getView()) {
                View topView = FragmentLauncher.getTopFragment().getView();
                canvasWidth = topView.getWidth() - getPaddingLeft() - getPaddingRight();
                canvasHeight = topView.getHeight() - getPaddingTop() ;
                paddingBottom = getPaddingBottom();
            } else {
                canvasWidth = DisplayUtil.getScreenSize(this.getContext())[0] - getPaddingLeft() - getPaddingRight();
                canvasHeight = DisplayUtil.getScreenSize(this.getContext())[1] - getPaddingTop();
                paddingBottom = getPaddingBottom();
            }
            // The height loses the top and bottom padding, and the width loses the left and right
            // padding.
            canvasHeight -= paddingBottom;
            float widthScale, heightScale;
            float scale = 1.0f;
            widthScale = (float) canvasWidth / (float) bitmapWidth;
            heightScale = (float) canvasHeight / (float) bitmapHeight;
            // Scale so the bitmap covers the whole area.
            if (bitmapWidth * canvasHeight > canvasWidth * bitmapHeight) {
                scale = heightScale;
            } else {
                scale = widthScale;
            }
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            baseMatrix = new Matrix(m);
            this.setImageMatrix(m);
            DebugLog.log("PlayerBgImageView", "setImageBitmap: scale: " + scale + " " + canvasHeight + " " + bitmapHeight);
        }
    }

    public void panBy(int dx) {
        if (null == baseMatrix) return;
        Matrix m = new Matrix(baseMatrix);
        // Each pan starts from baseMatrix, so shifts do not add up: panBy(10) then panBy(20)
        // leaves the image 20 px left of its base.
        m.postTranslate(-dx, 0);
        setImageMatrix(m);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void restoreBaseMatrix() {
        if (null != baseMatrix) {
            setImageMatrix(baseMatrix);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
    }
}
