/*
 * Draws a gray outline of a speech bubble around the layout's children: a rounded rectangle with a
 * curved pointer below its lower left side. onSizeChanged stores the view size. Every onDraw
 * rebuilds the path from that size and fixed pixel constants, strokes it, then clips the canvas to
 * it, so later drawing on that canvas stays inside the bubble. updateSkin rebuilds the paint and
 * redraws.
 */
package com.zaltatro.common.share.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

public class ShareBubbleRelativeLayout extends RelativeLayout implements SkinAware {

    private Path bubblePath;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;

    private float arrowSize = 1f * 30;//气泡圆角半径
    private int margin = 10;//气泡描边margin
    private int width;//气泡宽
    private int height;//气泡高
    private int cornerOffset = 45;//气泡主体距底部的偏移量
    private int arrowWidth = 100;//气泡小三角宽度
    private final int defaultStyle = 1;
    private int controlOffset = 60;//贝塞尔曲线控制点移动距离
    private float curveRatio = 3f;
    private int arrowPosition = 20;//气泡小三角离气泡左侧距离

    public ShareBubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ShareBubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    // 初始化描边画笔
    private void initPaint(Context context) {
        paint = new Paint();
        // 画笔宽度
        paint.setStrokeWidth(1f);
        // 抗锯齿
        paint.setAntiAlias(true);
        //画笔颜色
        paint.setColor(Color.parseColor("#A2A2A2"));
        // 画笔样式为空心
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (Build.VERSION.SDK_INT <= 27) {// Android 8.1 及以下使用软件绘制
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for buildBubblePath; both are zero until the first size change.
        this.width = w;
        this.height = h;
        invalidate();
    }

    private void buildBubblePath() {
        bubblePath = new Path();
        //描边path起点
        int start = height - margin - cornerOffset - (int) arrowSize;
        bubblePath.moveTo(margin, start);

        bubblePath.lineTo(margin, margin + arrowSize);
        RectF rectTop = new RectF(margin, margin,
                margin + arrowSize * 2, margin + arrowSize * 2);
        bubblePath.arcTo(rectTop, 180, 90);


        bubblePath.lineTo(width - (margin + arrowSize), margin);
        RectF rectRightTop = new RectF(width - margin - arrowSize * 2, margin,
                width - margin, margin + arrowSize * 2);
        bubblePath.arcTo(rectRightTop, 270, 90);

        bubblePath.lineTo(width - margin, height - margin - arrowSize - cornerOffset);
        RectF rectRightBottom = new RectF(width - margin - arrowSize * 2, height - margin - arrowSize * 2 - cornerOffset,
                width - margin, height - margin - cornerOffset);
        bubblePath.arcTo(rectRightBottom, 0, 90);


        // The bottom edge runs left to x = 10 + 30 + 20 + 100 = 160, where the pointer begins.
        bubblePath.lineTo(margin + (int) arrowSize + arrowPosition + arrowWidth, height - margin - cornerOffset);

        //贝塞尔曲线
        bubblePath.cubicTo(margin + (int) arrowSize + arrowPosition, height - margin - cornerOffset,
                margin + (int) arrowSize + arrowPosition, height - margin - cornerOffset + controlOffset,
                margin + (int) arrowSize + arrowPosition, height - margin - cornerOffset);

        // Finishes the bottom edge at (40, 145) and arcs up to the start point before closing.
        bubblePath.lineTo(margin + (int) arrowSize, height - margin - cornerOffset);
        RectF rectLeftBottom = new RectF(margin, height - margin - cornerOffset - arrowSize * 2,
                margin + arrowSize * 2, height - margin - cornerOffset);
        bubblePath.arcTo(rectLeftBottom, 90, 90);

        bubblePath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        buildBubblePath();
        canvas.drawPath(bubblePath, paint);
        // The clip is applied after stroking, so it affects only what is drawn later on this
        // canvas, such as children in dispatchDraw.
        canvas.clipPath(bubblePath);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void updateSkin() {
        // Recreating the paint also reapplies the software layer choice.
        initPaint(getContext());
        invalidate();
    }
}
