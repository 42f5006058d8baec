/*
 * Draws a small prompt badge: a filled rounded rectangle with a triangular pointer at the top
 * centre and one line of centred white text from a string resource. Sizes are fixed dp values
 * converted when the view is built. onDraw recomputes the shapes from the current width on each
 * pass and reuses the same Path and RectF objects.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class ShareMissionPromptView extends View {

    private Paint fillPaint = new Paint();
    private Paint textPaint = new Paint();
    private Path arrowPath = new Path();
    private RectF bgRect = new RectF();

    /**
     * Field initializers run after the View constructor returns, so getContext() is already usable
     * here. The rectangle runs from bgHeight down to arrowHeight, and the pointer fills the strip
     * above it.
     */
    private float bgHeight = DisplayUtil.dip2px(getContext(), 2);
    private float arrowHeight = DisplayUtil.dip2px(getContext(), 16);
    private float arrowWidth = DisplayUtil.dip2px(getContext(), 5);//箭头宽度
    private float cornerRadius = DisplayUtil.dip2px(getContext(), 8); //背景圆角矩形角半径
    private float textSize = DisplayUtil.dip2px(getContext(), 8);
    private String text = "";

    public ShareMissionPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ShareMissionPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#FF435F"));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        text = getContext().getString(R.string.ch8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle spans the full width from 2 dp to 16 dp down, whatever the view's height
        // is.
        bgRect.set(0, bgHeight, getWidth(), arrowHeight);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, fillPaint);

        // Clears the previous pass's triangle so contours do not pile up in the reused path.
        arrowPath.reset();
        // The apex sits at the top centre, and the base, arrowWidth wide, lies on the rectangle's
        // top edge.
        arrowPath.moveTo(getWidth() / 2f, 0);
        arrowPath.lineTo(getWidth() / 2f - arrowWidth / 2, bgHeight);
        arrowPath.lineTo(getWidth() / 2f + arrowWidth / 2, bgHeight);
        arrowPath.close();
        canvas.drawPath(arrowPath, fillPaint);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically. Ascent is negative, so with ascent -10 and descent 3 the
        // baseline sits 3.5 pixels below the rectangle's centre line.
        float baseline = (bgRect.centerY() - (fontMetricsInt.descent + fontMetricsInt.ascent) / 2f);
        canvas.drawText(text, bgRect.centerX(), baseline, textPaint);
    }
}
