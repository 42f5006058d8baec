/*
 * An ImageView that draws its image and then two passes with one rounded rectangle along the
 * bottom edge. The first pass casts a faint shadow upward over the image. The second pass erases a
 * strip with rounded top corners, so whatever lies behind the view shows through at the bottom.
 * The rectangle is recomputed on every size change, and both passes in onDraw read it.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class CmtClipCornerView extends ImageView {
    private Xfermode clipXfermode;
    private Paint shadowPaint, clipPaint;
    private RectF cornerRect = new RectF();    //画布内圆角矩形
    private float cornerRadius = DisplayUtils.dipToPixels(15f);  //圆角尺寸

    public CmtClipCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmtClipCornerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The rect spans the full width and reaches cornerRadius above and below the bottom edge, so
     * only its upper half, with the rounded corners, lies inside the view. For example, a 15dp
     * radius at density 3 is 45px, so a 300px-tall view gets a rect from 255 to 345.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //重置圆角区域位置
        cornerRect.set(0, getHeight() - cornerRadius, getWidth(), getHeight() + cornerRadius);
    }

    private void initPaints() {
        //用于裁剪边缘
        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL_AND_STROKE);  //必需填充，才能裁剪！
        clipPaint.setAntiAlias(true);
        clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // The view renders in a software layer so that the shadow layer and the DST_OUT erase work
        // on this view's own pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //用于绘制阴影效果
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //防锯齿
        shadowPaint.setColor(0x0);  //阴影绘制方式为纯色，本身颜色不重要
        float shadowRadius = DisplayUtils.dipToPixels(30f);
        // The shadow is shifted up by the full 30dp and blurred by half of that, so it lands on
        // the image above the erased strip.
        shadowPaint.setShadowLayer(shadowRadius / 2, 0, -shadowRadius,
                SkinColorUtils.applyAlpha(0xff000000, 0.04f));  //4%的黑色阴影
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, shadowPaint);  //画阴影
        canvas.restore();

        canvas.save();
        // The xfermode is attached only for this one draw and removed right after, so clipPaint
        // carries no blend mode at any other time.
        clipPaint.setXfermode(clipXfermode);
        canvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, clipPaint);  //裁剪
        clipPaint.setXfermode(null);
        canvas.restore();
    }
}
