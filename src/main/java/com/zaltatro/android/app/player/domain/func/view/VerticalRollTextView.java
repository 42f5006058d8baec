/*
 * Draws its own two lines of text and an icon instead of using TextView's text. The main text is
 * centred vertically, and the "fake" text sits exactly one view height above it, so scrolling the
 * view up by its height rolls the fake text into view. The icon's drawn position is offset by
 * scrollY, so it stays still while the text rolls. scrollTo only takes effect after
 * setScrollable(true). The setters measure new strings and request layout only when a width
 * changes. layout then computes every position, and draw paints them.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 可上下循环滚动的textview
 */
public class VerticalRollTextView extends TextView {
    /**
     * One paint serves both measuring and drawing, so the measured widths match what is drawn.
     */
    private Paint paint;
    private float lineHeight;
    private String fakeText;
    private String text;
    private float fakeTextWidth;
    private float textWidth;
    private Bitmap icon;
    private int iconPadding;
    private boolean scrollable;//是否可滚动

    private float fakeTextX;
    private float fakeTextY;

    private float textX;
    private float textY;

    private float iconX;
    private float iconY;

    private final int offsetLarge;
    private final int offsetSmall;
    /**
     * Floor for the measured width when the width is not exact, 40dp.
     */
    private final int minWidth;
    private View tipsView;

    /**
     * Both constructors run the same setup and differ only in the default style passed to
     * TextView.
     */
    public VerticalRollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        fakeText = "";
        text = "";
        scrollable = false;
        offsetLarge = DisplayUtils.dip2px(KGApplication.getContext(), -15);
        offsetSmall = DisplayUtils.dip2px(KGApplication.getContext(), -5);
        minWidth = DisplayUtils.dip2px(KGApplication.getContext(), 40);
        initAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.VerticalRollTextView));
    }

    public void setTipsView(View tipsView) {
        this.tipsView = tipsView;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public VerticalRollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        fakeText = "";
        text = "";
        scrollable = false;
        offsetLarge = DisplayUtils.dip2px(KGApplication.getContext(), -15);
        offsetSmall = DisplayUtils.dip2px(KGApplication.getContext(), -5);
        minWidth = DisplayUtils.dip2px(KGApplication.getContext(), 40);
        initAttributes(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.VerticalRollTextView));
    }

    /**
     * Styleable indexes: 0 is text size (default 22px), 1 is the colour string, 2 is the icon
     * drawable, 3 is icon padding (default 2px). When attributes exist, the colour must parse and
     * the drawable must be a BitmapDrawable, since both are used without checks.
     */
    private void initAttributes(TypedArray attrs) {
        paint.setAntiAlias(true);
        if (attrs != null) {
            iconPadding = attrs.getDimensionPixelSize(3, 2);
            paint.setTextSize(attrs.getDimensionPixelSize(0, 22));
            paint.setColor(Color.parseColor(attrs.getString(1)));
            icon = ((BitmapDrawable) attrs.getDrawable(2)).getBitmap();
            attrs.recycle();
        } else {
            //给默认值
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.d90);
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setTextSize(22);
            iconPadding = 2;
        }
        // The ascent is negative, so, for example, an ascent of -20, a descent of 5 and a leading
        // of 0 give a line height of 25.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        lineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
    }

    /**
     * Takes a String, so it overloads TextView.setText(CharSequence) rather than overriding it,
     * and only this class's own field is drawn. Null becomes "", and an equal string returns early
     * with no redraw.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        if (this.text.equals(text))
            return;

        float oldWidth = textWidth;
        textWidth = paint.measureText(text);
        if (oldWidth != textWidth)
            requestLayout();
        this.text = text;
        invalidate();
    }

    public void setFakeText(String text) {
        if (text == null) {
            text = "";
        }
        if (this.fakeText.equals(text))
            return;

        float oldWidth = fakeTextWidth;
        fakeTextWidth = paint.measureText(text);
        if (oldWidth != fakeTextWidth)
            requestLayout();
        this.fakeText = text;
        this.invalidate();
    }

    /**
     * View.scrollBy goes through scrollTo, so both are ignored while scrolling is disabled.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (!scrollable)
            return;//不可滚动
        super.scrollTo(x, y);
    }

    /**
     * A non-exact width is padding plus the wider string plus iconPadding plus the icon width,
     * rounded, and at least minWidth. For example, 0 padding, strings of 50.3 and 30, padding 2
     * and a 16px icon give (int)(68.3 + 0.5) = 68. A non-exact height is padding plus one line
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("VerticalRollTextView", "onMeasure getScrollY():" + getScrollY() + " mTextWidth:" + fakeTextWidth + " mTextWidth:" + textWidth);
        }

        int textViewWidth;
        int textViewHeight;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            textViewWidth = widthSpecSize;

        } else {
            //两个文字取最长
            textWidth = paint.measureText(text);
            fakeTextWidth = paint.measureText(fakeText);
            float maxWidth = Math.max(textWidth, fakeTextWidth);
            textViewWidth = Math.max((int) (getPaddingLeft() + getPaddingRight() + maxWidth + iconPadding + icon.getWidth() + 0.5f), minWidth);
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            textViewHeight = heightSpecSize;
        } else {
            textViewHeight = (int) (getPaddingBottom() + getPaddingTop() + lineHeight + 0.5f);
        }
        setMeasuredDimension(textViewWidth, textViewHeight);
    }

    /**
     * The text x centres the string plus the icon width, without padding. The baseline centres the
     * line box and lifts it by the descent: a height of 40, a line height of 25 and a descent of 5
     * give 40 - 7.5 - 5 = 27.5. The fake baseline is one full height above, and the icon is
     * right-aligned inside the padding and centred vertically.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("VerticalRollTextView", "layout getScrollY():" + getScrollY() + " mTextWidth:" + fakeTextWidth + " mTextWidth:" + textWidth);
        }


        int textViewWidth = getWidth();
        int textViewHeight = getHeight();
        textX = (textViewWidth - textWidth - icon.getWidth()) / 2;
        textY = textViewHeight - (textViewHeight - lineHeight) / 2 - paint.getFontMetrics().descent;
        fakeTextX = (textViewWidth - fakeTextWidth - icon.getWidth()) / 2;
        fakeTextY = textY - textViewHeight;
        iconX = textViewWidth - getPaddingRight() - icon.getWidth();
        iconY = (textViewHeight - icon.getHeight()) / 2;
    }

    /**
     * The canvas is already shifted by the scroll, so adding scrollY to the icon's y cancels that
     * shift and keeps the icon fixed while both strings move.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("VerticalRollTextView", "draw getScrollY():" + getScrollY() + " mTextWidth:" + fakeTextWidth + " mTextWidth:" + textWidth);
        }
        canvas.drawText(fakeText, fakeTextX, fakeTextY, paint);
        canvas.drawText(text, textX, textY, paint);
        canvas.drawBitmap(icon, iconX, iconY + getScrollY(), paint);
    }
}
