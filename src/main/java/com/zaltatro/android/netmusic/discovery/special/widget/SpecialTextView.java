/*
 * Draws white text at about 70% opacity followed by a small icon. It uses one line when the text,
 * margin and icon fit. Otherwise it uses two lines, with the second cut short and ended by "..."
 * so the icon still fits. onMeasure does the layout work, setting lineCount, firstLine, secondLine
 * and ellipsized, and onDraw only paints from that state; setText starts a new measure pass.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class SpecialTextView extends View {
    Paint paint;
    private String firstLine;
    private String secondLine;
    private String text;

    /**
     * Either 1 or 2; onMeasure sets it and onDraw reads it.
     */
    private int lineCount = 1;
    private int lineSpacing;
    private int textSize;
    private float ellipsisWidth;
    private int iconMargin;

    private Bitmap icon;
    /**
     * True when the second line was cut and needs the dots before the icon.
     */
    private boolean ellipsized = false;

    public SpecialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SpecialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        iconMargin = DisplayUtils.dip2px(getContext(), 5);
        lineSpacing = DisplayUtil.dpToPixel(getContext(), 4);
        textSize = DisplayUtils.dip2px(getContext(), 12);
        paint = new Paint();
        paint.setColor(0xffffffff);
        // 178 out of 255 is about 70% opacity; this overrides the alpha of the color set just
        // before.
        paint.setAlpha(178);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        icon = BitmapFactory.decodeResource(getResources(), R.drawable.exq);
        ellipsisWidth = paint.measureText("...");
    }

    /**
     * Adds up per-character widths and returns the index of the first character at which the
     * running width reaches spaceWidth. Taking substring(0, index) therefore drops that character.
     * For example, with widths of 10 and a space of 25, the sums are 10, 20 and 30, so it returns
     * 2. It returns 0 when the whole text is narrower, and also when the first character alone
     * reaches the width.
     */
    private int findFitIndex(final String text, final float spaceWidth) {
        float textWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            textWidth = textWidth + paint.measureText(text, i, i + 1);
            if (textWidth >= spaceWidth) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        float textWidth = paint.measureText(text);
        float imageX = textWidth + iconMargin;
        // The icon's bottom ends up 2 px below the first baseline, which sits at y = textSize.
        float imageY = textSize - icon.getHeight() + 2;

        if (this.lineCount == 1) {
            canvas.drawText(text, 0, textSize, paint);
        } else {
            // 绘制第一行
            canvas.drawText(firstLine, 0, textSize, paint);
            // 绘制第二行
            canvas.drawText(secondLine, 0, 2 * textSize + lineSpacing, paint);
            // 绘制省略号
            textWidth = paint.measureText(secondLine);
            imageX = textWidth + iconMargin;
            // When ellipsized, the dots follow the cut second line and the icon moves right by
            // their width.
            if (ellipsized) {
                canvas.drawText("...", textWidth, 2 * textSize + lineSpacing, paint);
                imageX = textWidth + ellipsisWidth + iconMargin;
            }
            // Y轴
            imageY = imageY + textSize + lineSpacing;
        }

        canvas.drawBitmap(icon, imageX, imageY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Empty text keeps the super measurement and the line state from the previous pass.
        if (TextUtils.isEmpty(text)) return;

        float textWidth = paint.measureText(text);
        // This is the width available inside the padding, despite the name.
        final int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // Reset on each pass so shorter text goes back to one line. Two lines are used when the
        // text does not fit beside the margin and the icon.
        lineCount = 1;
        // 两行排版
        if (textWidth > screenWidth - iconMargin - icon.getWidth()) {
            lineCount = 2;

            // 第一行判断
            int fitLen = findFitIndex(text, screenWidth);
            // A 0 here means the text fits the full width but not beside the icon, so the first
            // line takes all of it and the second line is empty.
            if (fitLen == 0) {
                fitLen = text.length();
            }
            firstLine = text.substring(0, fitLen);

            // 第二行判断
            secondLine = text.substring(fitLen, text.length());
            // The second line must leave room for the margin, the icon and the ellipsis.
            float restSpaceWidth = screenWidth - iconMargin - icon.getWidth() - ellipsisWidth;
            fitLen = findFitIndex(secondLine, restSpaceWidth);
            ellipsized = false;

            // A nonzero index means the remainder overflows and is cut there; otherwise it is
            // drawn whole without dots.
            if (fitLen > 0) {
                ellipsized = true;
                secondLine = secondLine.substring(0, fitLen);
            }
        }

        // Each line takes textSize plus lineSpacing. For example, 36 px text with 12 px spacing
        // gives 48 for one line and 96 for two.
        int height = (textSize + lineSpacing) * lineCount;
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
    }
}
