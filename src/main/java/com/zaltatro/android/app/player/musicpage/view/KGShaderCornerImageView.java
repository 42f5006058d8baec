/*
 * Square corner image view that can also paint a bitmap fading out toward the bottom. updateBitmap
 * queues drawShader on the view's message queue; drawShader scales the bitmap to a square of
 * getSize pixels and builds a shader in which the bitmap keeps the opacity of a
 * white-to-transparent vertical gradient, and onDraw paints that square over the normal image. The
 * fullSize flag picks the size and where the fade begins, and setBitmap is the non-full-size path.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;

public class KGShaderCornerImageView extends KGCornerImageView {
    private Paint shaderPaint;
    private Bitmap scaledBitmap;
    private Context context;
    private boolean fullSize = false;

    public KGShaderCornerImageView(Context context) {
        this(context, null);
    }

    public KGShaderCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGShaderCornerImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shaderPaint = new Paint();
        setCornerType(1);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度也使用宽度的测量规格
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setBitmap(Bitmap bitmap) {
        updateBitmap(bitmap, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no shader only the inherited image is drawn.
        if (shaderPaint.getShader() != null) {
            canvas.drawRect(0, 0, getSize(), getSize(), shaderPaint);
        }
    }

    private void drawShader(Bitmap bitmap, int bitmapWidth, float startPercent) {
        // A null bitmap or a non-positive size clears the shader, so only the base image draws.
        if (!(bitmap == null || bitmapWidth <= 0)) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth,
                    bitmapWidth, true);

            if (DebugLog.isDebug) {
                DebugLog.debug("AccessibilityImageView", "setBitmap: width="
                        + bitmap.getWidth() + " height=" + bitmap.getHeight()
                        + " mBitmapW=" + scaledBitmap.getWidth() + " mBitmapH="
                        + scaledBitmap.getHeight() + " top=" + getTop()
                        + " getY=" + getY() + " getWidth=" + getWidth()
                        + " getHeight=" + getHeight());
            }

            Shader linearShader = new LinearGradient(0, scaledBitmap.getHeight() * startPercent,
                    0, scaledBitmap.getHeight(), 0xFFFFFFFF,
                    0x00FFFFFF, Shader.TileMode.CLAMP);

            Shader bitmapShader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);

            // SRC_IN keeps the bitmap (source) only as opaque as the gradient (destination): with
            // a 1080 px square and startPercent 0.5, rows 0 to 540 are fully shown and opacity
            // falls to zero at 1080.
            ComposeShader mComposeShader = new ComposeShader(linearShader, bitmapShader,
                    PorterDuff.Mode.SRC_IN);
            shaderPaint.setShader(mComposeShader);
        } else {
            shaderPaint.setShader(null);
        }
        invalidate();
    }

    public void updateBitmap(final Bitmap bitmap, boolean fullSize) {
        this.fullSize = fullSize;
        // fullSize is stored now, but size and fade start are read when the posted task runs, so
        // the latest flag wins if calls overlap.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    drawShader(bitmap, getSize(), getStartPercent());
                } catch (OutOfMemoryError err) {
                    DebugLog.logException(err);
                }
            }
        });
    }

    /**
     * Full size follows the view width; otherwise the screen width is used.
     */
    private int getSize() {
        if (fullSize) {
            return getWidth();
        }
        return DisplayUtils.getScreenWidth();
    }

    private float getStartPercent() {
        if (fullSize) {
            return 0.3f;
        }
        return 0.5f;
    }
}
